package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.pelvevex.activity.UserProfileActivity;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.http.ParseJsonHttp;
import com.pelvevex.karaokefull.R;
import com.pelvevex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import server.KaraokeServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppCase {
    static final String USER = "http://api.example/karaoke/api/a_user.php?action=";

    static String newEmail() {
        return "u" + UUID.randomUUID() + "@mail.example";
    }

    // a user made on the backend, logged in on the device before the app starts; returns its json
    static String loggedIn(String name) {
        String json = App.post(USER + "register", MakeParamsHttp.makeRegisterJson(new String[]{newEmail(), "pw", "normal", name}));
        Utils.setStringPref(RuntimeEnvironment.getApplication(), "afggfhgfhtytrtrnh", json);
        return json;
    }

    static View header(Activity main, int id) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    static void fill(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static String user(Activity activity) {
        return Utils.getStringPref(activity, "afggfhgfhtytrtrnh");
    }

    // the splash restart that follows a login state change, back to the home screen
    static Activity restart() {
        App.next();
        return App.next();
    }

    static Activity register(Activity main, String name, String email) {
        header(main, R.id.tvSignup).performClick();
        fill(ViewDialog.mDialog, R.id.etName, name);
        fill(ViewDialog.mDialog, R.id.etEmail, email);
        fill(ViewDialog.mDialog, R.id.etPassword, "secret");
        ViewDialog.mDialog.findViewById(R.id.btnRegister).performClick();
        return main;
    }

    static void login(Activity main, String email, String password) {
        header(main, R.id.tvLogin).performClick();
        fill(ViewDialog.mDialog, R.id.etEmail, email);
        fill(ViewDialog.mDialog, R.id.etPassword, password);
        ViewDialog.mDialog.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void registerShowsTheNewUserInTheDrawer() {
        App.start();
        Activity first = register(App.next(), "Ann", newEmail());
        App.waitFor(() -> !user(first).equals(""));
        Activity main = restart();
        assertEquals("Ann", ((TextView) header(main, R.id.tvName)).getText().toString());
        assertEquals(main.getString(R.string.log_out), ((TextView) header(main, R.id.tvSignup)).getText().toString());
    }

    @Test
    public void anEmailTakenTwiceShowsTheServersMessage() {
        String email = newEmail();
        App.post(USER + "register", MakeParamsHttp.makeRegisterJson(new String[]{email, "pw", "normal", "First"}));
        App.start();
        Activity main = register(App.next(), "Second", email);
        App.waitForDialog("already registered");
        assertEquals("", user(main));
    }

    @Test
    public void loginChecksThePassword() {
        String email = newEmail();
        App.post(USER + "register", MakeParamsHttp.makeRegisterJson(new String[]{email, "right", "normal", "Bob"}));
        App.refuseCleartext("a_user.php");
        App.start();
        Activity main = App.next();
        login(main, email, "");
        assertEquals(main.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());
        login(main, email, "wrong");
        App.waitForDialog("Email or Password incorrect!");
        login(main, email, "right");
        App.waitFor(() -> !user(main).equals(""));
        assertEquals("Bob", ((TextView) header(restart(), R.id.tvName)).getText().toString());
    }

    @Test
    public void forgotPasswordMailsANewOne() {
        String email = newEmail();
        App.post(USER + "register", MakeParamsHttp.makeRegisterJson(new String[]{email, "old", "normal", "Cy"}));
        App.start();
        Activity main = App.next();
        header(main, R.id.tvLogin).performClick();
        fill(ViewDialog.mDialog, R.id.etEmail, email);
        ViewDialog.mDialog.findViewById(R.id.tvForgetPass).performClick();
        App.waitFor(() -> KaraokeServer.mails(email).size() == 1);
        String password = KaraokeServer.mails(email).get(0).replaceAll(".*: ", "");
        assertNotNull(ParseJsonHttp.parseUser(App.post(USER + "login", MakeParamsHttp.makeLoginJson(new String[]{email, password, "normal", "", ""}))).id);
    }

    @Test
    public void socialLoginFailsWithTheStandIns() {
        App.start();
        Activity main = App.next();
        header(main, R.id.tvLogin).performClick();
        ViewDialog.mDialog.findViewById(R.id.btnFacebook).performClick();
        App.idle();
        header(main, R.id.tvLogin).performClick();
        ViewDialog.mDialog.findViewById(R.id.btnGoogle).performClick();
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertEquals(main.getString(R.string.cannot_login_with), ShadowToast.getTextOfLatestToast());
        assertEquals("", user(main));
    }

    // own profile from the drawer's avatar
    static Activity ownProfile(Activity main) {
        header(main, R.id.cvIcon).performClick();
        Activity profile = App.next();
        assertTrue(profile instanceof UserProfileActivity);
        return profile;
    }

    @Test
    public void changePasswordOverHttps() {
        String email = ParseJsonHttp.parseUser(loggedIn("Dee")).email;
        App.start();
        Activity profile = ownProfile(App.next());
        profile.findViewById(R.id.tvChangePass).performClick();
        fill(ViewDialog.mDialog, R.id.etOldPass, "pw");
        fill(ViewDialog.mDialog, R.id.etNewPass, "new");
        fill(ViewDialog.mDialog, R.id.etConfirmPass, "new");
        ((AlertDialog) ViewDialog.mDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertNotNull(ParseJsonHttp.parseUser(App.post(USER + "login", MakeParamsHttp.makeLoginJson(new String[]{email, "new", "normal", "", ""}))).id);
    }

    @Test
    public void editProfileWithANewAvatar() throws Exception {
        String email = ParseJsonHttp.parseUser(loggedIn("Eve")).email;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        App.start();
        Activity profile = ownProfile(App.next());
        profile.findViewById(R.id.imgIcon).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((EditText) profile.findViewById(R.id.etName)).setText("Eve Two");
        profile.findViewById(R.id.tvUpdate).performClick();
        App.waitFor(() -> user(profile).contains("Eve Two"));
        String json = App.post(USER + "login", MakeParamsHttp.makeLoginJson(new String[]{email, "pw", "normal", "", ""}));
        assertEquals("Eve Two", ParseJsonHttp.parseUser(json).name);
        assertTrue(ParseJsonHttp.parseUser(json).avatar.startsWith("http://files.example/karaoke/"));
    }

    @Test
    public void logOutFromTheDrawer() {
        loggedIn("Fay");
        App.start();
        Activity main = App.next();
        header(main, R.id.tvSignup).performClick();
        assertEquals("", user(main));
        assertEquals(View.VISIBLE, header(restart(), R.id.tvLogin).getVisibility());
    }
}
