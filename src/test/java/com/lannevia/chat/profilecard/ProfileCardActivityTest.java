/*
 * Tests the profile card editor and the user-info screen, which shares its image grid, against a
 * fake backend and the in-memory IM store under Robolectric. The helpers write a repeatable noisy
 * JPEG to external storage, answer the photo picker with it, tap grid cells, fill the
 * nickname-and-domain dialog, press dialog buttons by label and store a card directly on the
 * backend. The tests cover a first save with upload progress, copying and previewing a saved card,
 * picking, cropping and uploading the avatar, and the rules for required fields and the domain.
 * They also cover leaving without saving, the tourist sign-in prompt, and repeating requests after
 * the backend's tokens expire.
 */
package com.lannevia.chat.profilecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;


import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.email.EmailLogin;
import com.lannevia.chat.imageview.ImagePage;
import com.lannevia.chat.imageview.UploadFileBean;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.qrcode.QrCode;
import com.lannevia.chat.userinfo.UserInfoActivity;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.photoselector.model.PhotoModel;
import com.tencent.imsdk.v2.IMStore;
import com.tencent.qcloud.tim.uikit.component.SelectionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileCardActivityTest extends AppTest {

    /** A noisy JPEG on the device's storage, where the picker finds pictures. */
    private static File picture(String name) throws Exception {
        // Fills 1200 by 900 pixels with random RGB values, seeded from the name's hash, so the
        // same name gives the same pixels on every run; random noise compresses poorly, so the
        // JPEG stays large.
        BufferedImage image = new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(name.hashCode());
        for (int y = 0; y < 900; y++) for (int x = 0; x < 1200; x++) image.setRGB(x, y, random.nextInt());
        // The file goes under DCIM on external storage, and mkdirs creates that folder when it is
        // missing.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Answers the picker the screen started last with these files, as the picker returns them. */
    private static void pick(Activity activity, int request, File file) {
        // Takes the activity's next pending start-for-result and checks its request code, so a
        // picker started with a different code fails the test here.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        ArrayList<PhotoModel> photos = new ArrayList<>();
        photos.add(new PhotoModel(file.getPath()));
        // The reply carries an ArrayList of PhotoModel under "photos", and receiveResult delivers
        // it to the activity's onActivityResult; idle then lets the resulting upload work run.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        idle();
    }

    private static void tapGrid(Activity activity, int position) {
        ((GridView) activity.findViewById(R.id.gridview_image)).performItemClick(null, position, position);
        idle();
    }

    private static void addPicture(Activity activity, String name) throws Exception {
        tapGrid(activity, 0);
        // Tapping cell 0 is expected to start the grid's picker with request code 102.
        pick(activity, 102, picture(name));
    }

    /** Fills in the nickname and domain dialog and presses OK. */
    private static Dialog nicknameDialog(Activity activity, String nickname, String domain) {
        // The nickname row opens the dialog, where edit_first holds the nickname and edit_second
        // the domain. A null domain leaves the second field as the dialog filled it. The dialog is
        // returned so callers can check whether it stayed open after OK.
        click(activity, R.id.edit_nickname_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_first)).setText(nickname);
        if (domain != null) ((TextView) dialog.findViewById(R.id.edit_second)).setText(domain);
        dialog.findViewById(R.id.btn_pos).performClick();
        idle();
        return dialog;
    }

    private static void press(String label) {
        // Clicks the first Button in the latest dialog whose text equals the label exactly.
        findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
        idle();
    }

    private static View findButton(View view, String label) {
        // Searches depth-first and returns null when no Button has that text.
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findButton(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /** Stores a card for the user on the backend, as an earlier save would. */
    private static void storeCard(String userId, String domain, int images) throws Exception {
        JSONArray files = new JSONArray();
        for (int i = 1; i <= images; i++) {
            files.put(new JSONObject().put("id", "f" + i).put("about_id", "c1").put("type", "image")
                    .put("src", "https://img.example/" + i + ".jpg").put("status", "1").put("created_at", "").put("updated_at", ""));
        }
        backend.user(userId).card = new JSONObject().put("id", "c1").put("user_id", userId).put("domain", domain)
                .put("desc", "Sails and oars").put("status", "1").put("created_at", "").put("updated_at", "").put("files", files);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void newUserFillsInTheCardAndSavesIt() throws Exception {
        String id = signIn("ann@example.com");
        ProfileCardActivity card = open(ProfileCardActivity.class, new Intent());
        // A new user's grid has six cells, and there is no save button before any edit.
        assertEquals(6, ((GridView) card.findViewById(R.id.gridview_image)).getAdapter().getCount());
        assertEquals(View.GONE, visibility(card, R.id.save_but));

        nicknameDialog(card, "Ann B", "annbcard1");
        // Confirming the dialog is expected to update the nickname on both the backend and the IM
        // profile and to show the domain on the card.
        assertEquals("Ann B", backend.user(id).nickname);
        assertEquals("Ann B", IMStore.getUser(id).getNickName());
        assertEquals("annbcard1", text(card, R.id.domain_edit_name));

        type(card, R.id.edit_content_et, "I build boats");
        final List<Integer> ticks = new ArrayList<>();
        // The screen's handler is wrapped so that the progress value of each message 1002 is
        // recorded, and each message is still passed to the original handler so the screen updates
        // as before.
        final Handler screen = card.mHandler;
        card.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1002) ticks.add(msg.getData().getInt("pro"));
                screen.handleMessage(msg);
            }
        };
        addPicture(card, "boat.jpg");
        assertEquals(100, (int) ticks.get(ticks.size() - 1));
        // The list itself is the failure message. The first value must lie strictly between 0 and
        // 100, so the upload reports at least one partial step before 100.
        assertTrue(ticks.toString(), ticks.get(0) > 0 && ticks.get(0) < 100);

        click(card, R.id.save_but);
        assertEquals("Done", toast());
        JSONObject saved = backend.user(id).card;
        assertEquals("annbcard1", saved.getString("domain"));
        assertEquals("I build boats", saved.getString("desc"));
        JSONArray files = saved.getJSONArray("files");
        // With one picture added, the saved card still holds six files; the first must be the
        // uploaded picture and the sixth the default image.
        assertEquals(6, files.length());
        assertTrue(backend.uploaded(files.getJSONObject(0).getString("src")).length > 0);
        assertEquals("https://oss.cardhost.example/img/default_5.jpg", files.getJSONObject(5).getString("src"));
        // The copy-link button is shown only once the card has been saved.
        assertEquals(View.VISIBLE, visibility(card, R.id.copy_link_but));
    }

    @Test
    public void savedCardIsCopiedPreviewedAndItsImagesAndQrCodeOpen() throws Exception {
        String id = signIn("ann@example.com");
        storeCard(id, "annbcard1", 6);
        ProfileCardActivity card = open(ProfileCardActivity.class, new Intent());
        assertEquals("Sails and oars", text(card, R.id.edit_content_et));
        assertEquals("annbcard1", text(card, R.id.domain_edit_name));

        click(card, R.id.copy_link_but);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the card host followed by the domain, without a scheme, and the OK
        // press then closes the dialog shown after copying.
        assertEquals("cardhost.example/annbcard1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        press("OK");

        click(card, R.id.preview_but);
        ProfilePreview preview = open(ProfilePreview.class, nextStarted());
        // The preview's WebView loads the card over https with a from=preview query.
        assertEquals("https://cardhost.example/annbcard1?from=preview",
                shadowOf((WebView) preview.findViewById(R.id.profile_preview_web)).getLastLoadedUrl());

        click(card, R.id.modify_user_qr_code);
        assertEquals(QrCode.class.getName(), nextStarted().getComponent().getClassName());

        // With all six images stored, grid cell 2 opens the image viewer at index 2 with the full
        // list of six.
        tapGrid(card, 2);
        Intent viewer = nextStarted();
        assertEquals(ImagePage.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra("index", -1));
        assertEquals(6, ((List<?>) viewer.getSerializableExtra("imgList")).size());
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndSetOnTheImProfile() throws Exception {
        String id = signIn("ann@example.com");
        ProfileCardActivity card = open(ProfileCardActivity.class, new Intent());
        File face = picture("face.jpg");
        click(card, R.id.avatar_image);
        // The avatar picker uses request code 0, and picking a photo then starts the crop step
        // with request 5003. An empty OK reply to the crop completes the upload.
        pick(card, 0, face);
        ShadowActivity.IntentForResult crop = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(5003, crop.requestCode);
        shadowOf(card).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        idle();

        // The backend's avatar URL must point at uploaded bytes and must match the face URL on the
        // IM profile.
        String src = backend.user(id).avatar;
        assertTrue(backend.uploaded(src).length > 0);
        assertEquals(src, IMStore.getUser(id).getFaceUrl());

        // The compressed picture kept on the device's storage holds one JPEG (each starts FF D8 FF).
        File[] kept = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, kept.length);
        byte[] b = Files.readAllBytes(kept[0].toPath());
        int images = 0;
        // The scan stops two bytes before the end so that b[i + 2] stays inside the array.
        for (int i = 0; i + 2 < b.length; i++) if (b[i] == (byte) 0xff && b[i + 1] == (byte) 0xd8 && b[i + 2] == (byte) 0xff) images++;
        assertEquals(1, images);
    }

    @Test
    public void savedCardWithoutImagesOffersTheAddCellOnBothCardScreensAndNoTokenIsLogged() throws Exception {
        String id = signIn("ann@example.com");
        // A stored card with no images starts with an empty grid on both screens.
        storeCard(id, "annbcard1", 0);
        ProfileCardActivity card = open(ProfileCardActivity.class, new Intent());
        addPicture(card, "boat.jpg");
        // After one picture the grid has two cells: the picture and the add cell.
        assertEquals(2, ((GridView) card.findViewById(R.id.gridview_image)).getAdapter().getCount());

        // A one-element array holds the screen because a lambda cannot assign a local variable.
        UserInfoActivity[] info = new UserInfoActivity[1];
        // The output printedWhile returns for this block must not contain the session token.
        String log = printedWhile(() -> {
            info[0] = open(UserInfoActivity.class, new Intent());
            addPicture(info[0], "oar.jpg");
        });
        assertEquals("Sails and oars", text(info[0], R.id.edit_content_et));
        assertEquals(2, ((GridView) info[0].findViewById(R.id.gridview_image)).getAdapter().getCount());
        assertFalse(log.contains(UserInfo.getInstance().getToken()));
    }

    @Test
    public void userInfoScreenDeletesUploadsAndSavesTheCardAfterTheTokenIsRenewed() throws Exception {
        String id = signIn("ann@example.com");
        // Stores five images and an empty domain.
        storeCard(id, "", 5);
        UserInfoActivity info = open(UserInfoActivity.class, new Intent());
        GridView grid = info.findViewById(R.id.gridview_image);
        // Builds cell 5's view straight from the adapter and clicks its delete control, after
        // which the grid shows five cells.
        grid.getAdapter().getView(5, null, grid).findViewById(R.id.delete_layout).performClick();
        assertEquals(5, grid.getAdapter().getCount());

        // Tokens are expired before the uploads and again before the save, so each request must
        // succeed after a renewal.
        backend.expireTokens();
        addPicture(info, "boat.jpg");
        addPicture(info, "oar.jpg");
        type(info, R.id.edit_content_et, "I build boats");
        backend.expireTokens();
        click(info, R.id.save_but);
        assertEquals("Done", toast());
        JSONArray files = backend.user(id).card.getJSONArray("files");
        // The saved card again has six files, with the fourth stored image still at index 3 and an
        // upload at index 4.
        assertEquals(6, files.length());
        assertEquals("https://img.example/4.jpg", files.getJSONObject(3).getString("src"));
        assertTrue(backend.uploaded(files.getJSONObject(4).getString("src")).length > 0);
    }

    @Test
    public void touristIsAskedToSignInByMailBeforeChangingTheAvatar() {
        signIn("ann@example.com");
        ShareprefencesUtils.getInstance().saveSystemIsTourist(true);
        ProfileCardActivity card = open(ProfileCardActivity.class, new Intent());
        click(card, R.id.avatar_image);
        // No picker is started for a tourist; a dialog is shown instead, and its OK opens mail
        // sign-in and finishes the card screen.
        assertNull(shadowOf(card).getNextStartedActivityForResult());
        press("OK");
        assertEquals(EmailLogin.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(card.isFinishing());
    }

    @Test
    public void shortOrTakenDomainIsRefused() throws Exception {
        // Another account owns the domain, and createMailAccount's result is used as that
        // account's user id.
        storeCard(backend.createMailAccount("bob@example.com", "secret1"), "takenname1", 6);
        signIn("ann@example.com");
        ProfileCardActivity card = open(ProfileCardActivity.class, new Intent());

        // "short" has 5 characters, fewer than the 8 required, so the toast appears and the dialog
        // stays open.
        Dialog dialog = nicknameDialog(card, "Ann", "short");
        assertEquals("The card address needs at least 8 characters", toast());
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        nicknameDialog(card, "Ann", "takenname1");
        assertEquals("This card address is taken", toast());
        // For a taken domain the latest dialog is shown again with the typed domain kept, and the
        // card's domain field stays empty.
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals("takenname1", ((TextView) again.findViewById(R.id.edit_second)).getText().toString());
        assertEquals("", text(card, R.id.domain_edit_name));
    }

    @Test
    public void saveNeedsBioSixImagesAndADomainAndShowsTheBackendsRefusal() throws Exception {
        String id = signIn("ann@example.com");
        ProfileCardActivity card = open(ProfileCardActivity.class, new Intent());
        type(card, R.id.edit_content_et, "I build boats");
        click(card, R.id.save_but);
        // With a bio but no pictures, the image message comes first, and after one picture the
        // next save reports the missing domain instead.
        assertEquals("Add at least 6 images", toast());

        addPicture(card, "boat.jpg");
        click(card, R.id.save_but);
        assertEquals("Set a card address first", toast());

        nicknameDialog(card, "Ann", "annbcard1");
        // The domain is taken only after the dialog accepted it, so just the save request meets
        // the conflict. The backend's message is shown as a toast and no card is stored for the
        // user.
        storeCard(backend.createMailAccount("bob@example.com", "secret1"), "annbcard1", 6);
        click(card, R.id.save_but);
        assertEquals("this domain is taken", toast());
        assertNull(backend.user(id).card);

        // Clearing the bio makes the next save report the bio message.
        type(card, R.id.edit_content_et, "");
        click(card, R.id.save_but);
        assertEquals("Write something about yourself", toast());
    }

    @Test
    public void deletedImageShowsSaveAndBackAsksBeforeLeavingToTheDiscoverTab() throws Exception {
        String id = signIn("ann@example.com");
        storeCard(id, "annbcard1", 6);
        // The "from" extra is what makes leaving return to MainActivity with index 2.
        ProfileCardActivity card = open(ProfileCardActivity.class, new Intent().putExtra("from", "choiceFunction"));
        GridView grid = card.findViewById(R.id.gridview_image);
        // Deleting cell 3 keeps six cells and shows the save button.
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.delete_layout).performClick();
        idle();
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, visibility(card, R.id.save_but));

        // Back does not finish at once; the screen finishes only after "Leave without saving", and
        // the stored card keeps its six files.
        click(card, R.id.page_title_left_group);
        assertFalse(card.isFinishing());
        press("Leave without saving");
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("index", 0));
        assertTrue(card.isFinishing());
        assertEquals(6, backend.user(id).card.getJSONArray("files").length());
    }

    @Test
    public void cardAndNicknameReachTheBackendAfterTheTokenIsRenewedAndFromTheRow() throws Exception {
        String id = signIn("ann@example.com");
        storeCard(id, "annbcard1", 6);
        // The tokens expire before the screen opens, so the card must still load after a renewal.
        backend.expireTokens();
        ProfileCardActivity card = open(ProfileCardActivity.class, new Intent());
        idle();
        assertEquals("annbcard1", text(card, R.id.domain_edit_name));

        // The nickname row opens SelectionActivity, where the test fills its first EditText and
        // presses its OK button.
        click(card, R.id.modify_user_nickname);
        SelectionActivity selection = open(SelectionActivity.class, nextStarted());
        TextView input = findEdit(selection.getWindow().getDecorView());
        input.setText("Annie");
        findButton(selection.getWindow().getDecorView(), "OK").performClick();
        idle();
        assertEquals("Annie", backend.user(id).nickname);
        assertEquals("Annie", IMStore.getUser(id).getNickName());
        assertEquals("Annie", text(card, R.id.user_nickname));

        backend.expireTokens();
        // A null domain leaves the dialog's domain field as filled, and the nickname must reach
        // the backend after a renewal.
        nicknameDialog(card, "Ann B", null);
        assertEquals("Ann B", backend.user(id).nickname);
    }

    @Test
    public void imageUploadAndDomainCheckAreRepeatedAfterTheTokenIsRenewed() throws Exception {
        signIn("ann@example.com");
        ProfileCardActivity card = open(ProfileCardActivity.class, new Intent());
        backend.expireTokens();
        addPicture(card, "boat.jpg");
        tapGrid(card, 0);
        // The viewer's list holds UploadFileBean items, and the first one's net URL must point at
        // uploaded bytes even though the token had expired.
        String src = ((List<UploadFileBean>) nextStarted().getSerializableExtra("imgList")).get(0).getNetUrl();
        assertTrue(src != null && backend.uploaded(src).length > 0);

        nicknameDialog(card, "Ann", "annbcard1");
        // The field is cleared, so the domain asserted after the reply can only have been written
        // again by the repeated check.
        type(card, R.id.domain_edit_name, "");
        // The domain check's reply to an expired token: HTTP 401 with state 4001.
        Message reply = card.mHandler.obtainMessage(10);
        reply.getData().putString("response", "{\"state\":\"4001\"}");
        reply.getData().putInt("HTTP_CODE", 401);
        reply.sendToTarget();
        idle();
        assertEquals("annbcard1", text(card, R.id.domain_edit_name));
    }

    private static TextView findEdit(View view) {
        // Returns the first EditText found depth-first, typed as TextView, or null when there is
        // none.
        if (view instanceof android.widget.EditText) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
