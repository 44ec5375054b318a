/*
 * Lets the user edit the nickname and avatar of the cached device account. isDialogShowing commits
 * the name when the keyboard's Done action fires and again on every pause. It updates the account,
 * the remote session identity and the stored preference, and only if the text changed. Avatar
 * picks start from a two-option dialog whose clicks go to AvatarPickListener. The result comes
 * back to onActivityResult, where request code 0 carries the image path in the data-url extra.
 */
package com.bravoro.hexlink.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.AvatarPickListener;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.blanksystem.RemoteController;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.support.BitmapUtils;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.user.UserAccount;
import com.bravoro.hexlink.user.AvatarSaveThread;

public class UserActivity extends BaseDialogActivity {

    private ImageView avatarView;
    private EditText nameEdit;
    private final AvatarPickListener avatarPicker = new AvatarPickListener(this);

    /**
     * One account object is read at construction and changed in place by both the name path and
     * the avatar path.
     */
    private final UserAccount user = HexlinkController.getDeviceCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        avatarView = (ImageView) findViewById(R.id.user_avatar);
        nameEdit = (EditText) findViewById(R.id.userName);

        String uName = user.nickName;
        nameEdit.setText(uName);
        // The cursor is placed after the last character, so typing appends to the current name.
        nameEdit.setSelection(uName.length());
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    isDialogShowing();
                    View view = UserActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // HIDE_NOT_ALWAYS hides the keyboard only if the user did not open it
                        // explicitly, and returning true consumes the Done action.
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }
        });
        showAvatarImage();
        BitmapUtils.setDefaultBitmap((ImageView) findViewById(R.id.user_bg));
    }

    private void isDialogShowing() {
        final String oldName = this.user.nickName;
        final String newName = String.valueOf(nameEdit.getText());
        // Nothing is sent, saved or reported when the text equals the current nickname, so
        // repeated pauses cost nothing.
        if (!oldName.equals(newName)) {
            UserAccount account = this.user;
            account.nickName = newName;
            // The session receives the new name before it is saved under PREFS_USER_NAME in the
            // account's own preferences.
            HexlinkController.getSbrcClient().sbrcSession.setUserId(account.uuid, account.nickName);
            SharedPreferences.Editor editor = account.prefs.edit();
            editor.putString("PREFS_USER_NAME", account.nickName);
            editor.apply();
            AnalyticsReporter.sendEvent("V2Account", "ChangeNickName");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isDialogShowing();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick returns here, which leaves the avatar unchanged.
        if (resultCode != RESULT_OK) {
            // Failed
            return;
        }

        switch (requestCode) {
        case 0:
            final String photoPath = data.getStringExtra("data-url");
            BitmapFactory.Options options = new BitmapFactory.Options();
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) this.avatarPicker.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            // The decode takes the screen's density as inDensity, with scaling turned on.
            options.inDensity = metrics.densityDpi;
            options.inScaled = true;
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
            // A file that fails to decode is only logged, and the view and the account keep the
            // old avatar.
            if (bitmap == null) {
                Logger.warn("we can't get the external avatar!");
            } else {
                UserAccount account = this.user;
                if (bitmap == null) {
                    Logger.warn("try to set a null avatar!");
                } else {
                    account.avatar = bitmap;
                    // The full bitmap is stored as avatar and a round-cornered copy as the
                    // thumbnail that showAvatarImage displays. Saving runs on its own thread, so
                    // the UI does not wait on disk work.
                    account.avatarThumbnail = BitmapUtils.cropRoundCorners(bitmap, bitmap.getWidth());
                    new AvatarSaveThread(account, bitmap).start();
                }
                showAvatarImage();
                // The remote identity is refreshed only while the session reports a connection.
                if (HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
                    RemoteController remote = HexlinkController.getSbrcClient();
                    if (remote.sbrcSession != null) {
                        remote.sbrcSession.refreshIdentity();
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    public final void callPhotoSelector(View view) {
        // The request code is set to 0 before the dialog opens, matching the only case
        // onActivityResult handles.
        this.avatarPicker.requestCode = 0;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.avatarPicker.activity);
        builder.setTitle(R.string.account_set_avatar);
        builder.setItems(new String[] {
                    this.avatarPicker.activity.getString(R.string.account_avatar_take_photo),
                    this.avatarPicker.activity.getString(R.string.account_avatar_choose_existing)
                }, this.avatarPicker);
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void showAvatarImage() {
        final Bitmap bitmap = this.user.avatarThumbnail;
        if (bitmap != null) {
            // Setting the image through post queues it on the view's UI thread; with no thumbnail,
            // the layout's default image stays.
            this.avatarView.post(new Runnable() {
                @Override
                public void run() {
                    UserActivity.this.avatarView.setImageBitmap(bitmap);
                }
            });
        }
    }


}
