/*
 * Sends the trimmed text of a player show to the server and, on success, shows a toast and goes
 * back to the feed. Empty text is refused locally with a toast, and no request is made. A failed
 * request keeps this screen and its text, so the user can try again.
 */
package com.pridatra.catchtoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.network.ServerApi;

/**
 * Posts a player show (its text) and goes back to the feed, which is opened afresh so the new
 * post is loaded.
 */
public class PandaSendPlayerShowActvitiy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_player_show);
        setUpToolbar();
        final EditText content = (EditText) findViewById(R.id.send_show_content);
        findViewById(R.id.send_show_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so text made only of whitespace counts as empty.
                String text = content.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    showToast(R.string.send_show_empty);
                    return;
                }
                ServerApi.submitPlayershow(text, new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, String message, String data) {
                        // The reply can arrive after this screen has closed; the navigation is
                        // skipped then.
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }
                        showToast(R.string.send_show_success);
                        // CLEAR_TOP finishes the feed below and opens it again, so it reloads.
                        Intent intent = new Intent(PandaSendPlayerShowActvitiy.this, PlayerShowActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // Finishing this screen means back does not return to the submitted form.
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // The server's message is shown and the typed text stays in place.
                        showToastMessage(message);
                    }
                });
            }
        });
    }
}
