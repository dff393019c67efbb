/*
 * Robolectric tests that drive MainActivity through taps and check both the form fields posted to
 * a local HttpServer and what the app shows afterward. start() points TAG_URL at that server,
 * stores a user, grants permissions and runs Rx io work inline, so each tap's request reaches the
 * server before the test reads received; stop() undoes the hooks. Small helpers wrap the repeated
 * steps of opening the app with a status and a fix, tapping drawer items, filling dialogs and
 * reading back the oldest recorded form.
 */
package ccm.sys.worktimeplus;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.hardware.Camera;
import android.location.*;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.*;
import android.widget.*;

import ccm.sys.worktimeplus.activity.*;
import ccm.sys.worktimeplus.fragment.*;
import ccm.sys.worktimeplus.service.TrackingService;

import com.afollestad.materialdialogs.*;
import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

// The screens as a user works them, against a server on 127.0.0.1 that records each form and gives the answer set here.
@RunWith(RobolectricTestRunner.class)
public class AppTest {

  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * Filled on the server's thread and drained by sent on the test's thread, so it must be a
   * thread-safe queue; forms stay in arrival order.
   */
  private final Queue<Map<String, String>> received = new ConcurrentLinkedQueue<>();
  /**
   * Status and body for every answer; a test changes them before a tap to steer the next reply.
   */
  private int answerCode = 200;
  private String answer = "OK";
  private HttpServer server;
  private MainActivity main;
  private final Location location = new Location(LocationManager.GPS_PROVIDER);

  @Before public void start() throws Exception {
    // Port 0 lets the system choose a free port, read back with getAddress() when TAG_URL is set.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // Each form also keeps its request path under "path", so tests can tell /gate from
      // /register.
      Map<String, String> form = new HashMap<>(Map.of("path", exchange.getRequestURI().getPath()));
      for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
        // Splits each pair at its first "=" and URL-decodes the value, so Base64 and non-ASCII
        // text come back as sent; "text2=shop" maps text2 to shop.
        form.put(field.split("=")[0], URLDecoder.decode(field.substring(field.indexOf('=') + 1), UTF_8));
      }
      received.add(form);
      // A length of 0 selects chunked encoding, so an answer of any length can follow.
      exchange.sendResponseHeaders(answerCode, 0);
      exchange.getResponseBody().write(answer.getBytes(UTF_8));
      exchange.close();
    });
    server.start();
    set(Constant.TAG_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    set(Constant.USERNAME, "somchai");
    set(Constant.PASSWORD, "secret1");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
    // the app's calls run on the test's thread; their answers still come through the main looper
    RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    // The new-thread scheduler is replaced the same way.
    RxJavaHooks.setOnNewThreadScheduler(scheduler -> Schedulers.immediate());
  }

  @After public void stop() {
    server.stop(0);
    // Resets the hooks so later tests get the normal schedulers.
    RxJavaHooks.reset();
  }

  private void set(String key, String value) {
    MyApplication.prefs(app).edit().putString(key, value).apply();
  }

  private String pref(String key) {
    return MyApplication.prefs(app).getString(key, "");
  }

  private String string(int id) {
    return app.getString(id);
  }

  private static void idle(long millis) {
    // Runs main-looper tasks due within the given time; this is how posted answers and the
    // tracking timer are advanced.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private static void click(Activity activity, int view) {
    activity.findViewById(view).performClick();
    idle(0);
  }

  private static MaterialDialog dialog() {
    return (MaterialDialog) ShadowDialog.getLatestDialog();
  }

  private void assertToast(int message) {
    assertEquals(string(message), ShadowToast.getTextOfLatestToast());
  }

  private void assertShown(int message) {
    assertEquals(string(message), shown());
  }

  private static String shown() {
    return dialog().getContentView().getText().toString();
  }

  private static void type(int view, String text) {
    ((EditText) dialog().getCustomView().findViewById(view)).setText(text);
    // Pressing OK runs the dialog's positive callback, which is what sends the form.
    dialog().getActionButton(DialogAction.POSITIVE).performClick();
    idle(0);
  }

  private String sent(String... fields) {
    // remove() throws when no form arrived, so a missing request fails the test here.
    Map<String, String> form = received.remove();
    // Values are joined with single spaces in the order asked, e.g. analog1 and text2 give "600
    // shop".
    return Arrays.stream(fields).map(form::get).collect(Collectors.joining(" "));
  }

  private void startMain(String status) {
    set(Constant.TAG_STATUS, status);
    // setupActivity runs the create, start and resume steps, so the GPS listener is registered
    // before a fix is simulated.
    main = Robolectric.setupActivity(MainActivity.class);
    location.setLatitude(13.75);
    location.setLongitude(100.5);
    // The simulated fix reaches listeners registered on GPS, which fills mLocation in the current
    // screen.
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    idle(0);
  }

  // a tap on a drawer item; gives the screen then shown
  private Object select(int item) {
    ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    idle(0);
    return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
  }

  @Test public void opensOnTheClockWithTheUserInTheDrawer() {
    startMain("");
    assertEquals("เข้างาน-เลิกงาน", main.getTitle().toString());
    ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
    assertEquals("somchai", ((TextView) main.findViewById(R.id.txtUser)).getText().toString());
    main.onBackPressed(); // closes the drawer, not the app
    assertFalse(main.isFinishing());
  }

  @Test public void drawerOpensLeaveOnlyWhenCheckedOutAndTheRestOnlyWhenCheckedIn() {
    startMain("");
    // Checked out, the scan item falls back to the clock screen with the check-in message, while
    // the leave item opens.
    assertTrue(select(R.id.nav_scan) instanceof InOutFragment);
    assertShown(R.string.app_check_in);
    assertTrue(select(R.id.nav_sick) instanceof SickFragment);
    startMain(Constant.TAG_ANALOG_IN);
    // Checked in it is the reverse: the leave item falls back to the clock screen with the
    // check-out message.
    assertTrue(select(R.id.nav_sick) instanceof InOutFragment);
    assertShown(R.string.app_check_out);
    assertTrue(select(R.id.nav_map) instanceof AddLocationFragment);
  }

  @Test public void checksInThenOutAndTracksInBetween() {
    startMain("");
    answer = "no such user";
    click(main, R.id.btnInOut);
    // A 200 answer whose body is not "OK" is shown as the message and changes neither the status
    // nor the tracking service.
    assertEquals(answer, shown());
    assertEquals("", pref(Constant.TAG_STATUS));
    assertNull(shadowOf(main).getNextStartedService());

    answer = "OK";
    click(main, R.id.btnInOut);
    // The refused first attempt is still recorded by the server, so it is discarded before the
    // accepted one is read.
    received.remove();
    // Expected: path /gate, the in code 100, the stored user, the stored password reversed, then
    // the fix's latitude and longitude.
    assertEquals("/gate 100 somchai 1terces 13.75 100.5", sent("path", "analog1", "username", "password", "latitude", "longitude"));
    assertShown(R.string.app_success);
    assertEquals("100", pref(Constant.TAG_STATUS));
    Intent started = shadowOf(main).getNextStartedService();
    // The service is built from the intent the fragment started and given one start command so its
    // timer is queued.
    ServiceController<TrackingService> tracking = Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
    // One minute of looper time fires the default interval once, posting the tracking code 999
    // with the fix.
    idle(60_000);
    assertEquals("999 13.75", sent("analog1", "latitude"));

    click(main, R.id.btnInOut);
    // Checked in, the same button now sends the out code, stores it and stops the service.
    assertEquals("200", sent("analog1"));
    assertEquals("200", pref(Constant.TAG_STATUS));
    assertEquals(started.getComponent(), shadowOf(main).getNextStoppedService().getComponent());
    tracking.destroy();
    // After destroy, two more minutes pass with no form, showing the timer was removed.
    idle(120_000);
    assertNull(received.poll());
  }

  @Test public void sendsLeaveWithItsKindAndRemark() {
    startMain("");
    select(R.id.nav_sick);
    click(main, R.id.rdoLeave);
    ((EditText) main.findViewById(R.id.edtRemark)).setText("ธุระ");
    click(main, R.id.btnSend);
    assertEquals("310 ธุระ", sent("analog1", "text2"));
    // Only a non-empty time is checked, since the stored text depends on the current date and
    // locale.
    assertNotEquals("", pref(Constant.TAG_TIME_SICK));
  }

  @Test public void recordsTheLocationWithARemark() {
    startMain(Constant.TAG_ANALOG_IN);
    select(R.id.nav_map);
    click(main, R.id.btnAdd);
    type(R.id.edtRemark, "shop");
    assertEquals("600 shop 100.5", sent("analog1", "text2", "longitude"));
  }

  @Test public void sendsThePhotoFromTheCameraAppUnlessCancelled() {
    startMain(Constant.TAG_ANALOG_IN);
    select(R.id.nav_image);
    click(main, R.id.btnPhoto);
    Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
    // Cancelling the camera must post nothing.
    shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
    idle(0);
    assertNull(received.poll());
    click(main, R.id.btnPhoto);
    camera = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // The result carries a 40 by 30 bitmap in the "data" extra, the key ImageFragment reads.
    shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
    idle(0);
    String[] image = sent("analog1", "text1").split(" ");
    assertEquals("500", image[0]);
    // JPEG data starts with the bytes FF D8, so the second decoded byte is checked.
    assertEquals((byte) 0xD8, Base64.decode(image[1], 0)[1]); // a JPEG
  }

  @Test public void sendsASignatureOnlyOnceOneIsDrawn() {
    startMain(Constant.TAG_ANALOG_IN);
    select(R.id.nav_sig);
    click(main, R.id.btnSend);
    assertToast(R.string.txt_input_detail);
    assertNull(received.poll());
    // Down, move and up at (10 + 40a, 10 + 30a) form one stroke; with action codes 0, 2 and 1 the
    // points are (10,10), (90,70) and (50,40).
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
      main.findViewById(R.id.signaturePad).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10 + action * 40, 10 + action * 30, 0));
    }
    click(main, R.id.btnSend);
    String[] signature = sent("analog1", "text1").split(" ");
    assertEquals("510", signature[0]);
    // PNG data begins with byte 0x89 followed by the letters PNG, read here from bytes 1 to 3.
    assertEquals("PNG", new String(Base64.decode(signature[1], 0), 1, 3));
  }

  // the camera sees the code inside the scanner's frame, in a 640x480 NV21 frame (grey, no colour)
  private void show(ZXingScannerView scanner, BarcodeFormat format, String text) throws Exception {
    // Opening camera 0 needs the camera info the scan test adds before startMain.
    Camera camera = Camera.open(0);
    Camera.Parameters parameters = camera.getParameters();
    parameters.setPreviewSize(640, 480);
    camera.setParameters(parameters);
    // The code is encoded at the size of the rectangle the scanner decodes, and drawn only inside
    // it.
    Rect frame = scanner.getFramingRectInPreview(640, 480);
    BitMatrix code = new MultiFormatWriter().encode(text, format, frame.width(), frame.height());
    // NV21 holds a 640x480 luma plane followed by half as many interleaved chroma bytes, 460800
    // bytes in all; chroma filled with 128 leaves every pixel grey.
    byte[] nv21 = new byte[640 * 480 * 3 / 2];
    Arrays.fill(nv21, (byte) 128);
    for (int y = 0; y < 480; y++) {
      for (int x = 0; x < 640; x++) {
        // Luma 0 marks dark modules and 255 everything else, so pixels outside the frame stay
        // white.
        nv21[y * 640 + x] = frame.contains(x, y) && code.get(x - frame.left, y - frame.top) ? 0 : (byte) 255;
      }
    }
    scanner.onPreviewFrame(nv21, camera);
    idle(0);
  }

  @Test public void sendsAScannedQrCodeWithTheRemarkAndRefusesOtherCodes() throws Exception {
    ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    startMain(Constant.TAG_ANALOG_IN);
    ScanFragment scan = (ScanFragment) select(R.id.nav_scan);
    ZXingScannerView scanner = (ZXingScannerView) scan.getView();
    // Waits up to 100 rounds of a 20 ms sleep plus 100 ms of looper time for the preview view to
    // be added.
    for (int i = 0; i < 100 && scanner.getChildCount() == 0; i++) { // the camera opens on its own thread
      Thread.sleep(20);
      idle(100);
    }
    scan.onLocationChanged((Location) null); // no fix yet: a toast, and the next code is still read
    show(scanner, BarcodeFormat.QR_CODE, "POINT-A17");
    assertToast(R.string.app_no_location);
    // A CODE_128 barcode gives a different toast and opens no dialog.
    show(scanner, BarcodeFormat.CODE_128, "ITEM-42");
    assertEquals("ประเภทของ Qr-Code ไม่ถูกต้อง", ShadowToast.getTextOfLatestToast());
    assertNull(dialog());
    scan.onLocationChanged(location);
    show(scanner, BarcodeFormat.QR_CODE, "POINT-A17");
    // With a fix, a QR code opens the add-location dialog.
    assertEquals(string(R.string.app_add_location), dialog().getTitleView().getText().toString());
    type(R.id.edtRemark, "seen");
    // Scan code 400 carries the scanned text in text1, the remark in text2 and the password
    // reversed.
    assertEquals("400 POINT-A17 seen 1terces", sent("analog1", "text1", "text2", "password"));
    assertShown(R.string.app_success);
  }

  // settings: each behind the admin password, which is checked as each letter is typed
  private void admin(int setting, int password) {
    select(R.id.nav_setting);
    click(main, setting);
    // Passing 0 types the first admin password in upper case; the test then expects the
    // wrong-password message, so the check is case-sensitive.
    dialog().getInputEditText().setText(password == 0 ? string(R.string.txt_password_admin_1).toUpperCase() : string(password));
    idle(0);
  }

  private <T extends Activity> T open(int setting, Class<T> screen) {
    startMain("");
    admin(setting, R.string.txt_password_admin_1);
    // The setting screen is built from the intent MainActivity started after the password was
    // accepted.
    return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
  }

  private long setTracking(String minutes) {
    admin(R.id.btnTracking, R.string.txt_password_admin_3);
    type(R.id.edtTime, minutes);
    // Reads the stored long with 1 as the default, the same default TrackingService uses.
    return MyApplication.prefs(app).getLong(Constant.TAG_TRACKING, 1);
  }

  @Test public void settingsShowTheVersionOpenHelpAndStoreTrackingWithTheAdminPassword() {
    startMain("");
    select(R.id.nav_setting);
    assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.txtVersion)).getText().toString());
    click(main, R.id.btnHelp);
    // Help starts an activity whose data is HELP_URL.
    assertEquals(MyApplication.HELP_URL, shadowOf(main).getNextStartedActivity().getDataString());

    admin(R.id.btnTracking, 0);
    assertShown(R.string.txt_password);
    // Empty minutes store nothing, so the default 1 remains and a toast asks for input.
    assertEquals(1, setTracking(""));
    assertToast(R.string.txt_input_detail);
    assertEquals(5, setTracking("5"));
    set(Constant.TAG_STATUS, "100");
    // While checked in, 3 is refused with the check-out message and 5 stays stored.
    assertEquals(5, setTracking("3"));
    assertToast(R.string.app_check_out);
  }

  @Test public void registersTheUserWithTheInvertedPassword() {
    RegisterActivity register = open(R.id.btnUserPass, RegisterActivity.class);
    EditText user = register.findViewById(R.id.edtUser);
    // A single space counts as no input.
    user.setText(" ");
    click(register, R.id.btnRegister);
    assertToast(R.string.txt_input_detail);
    assertNull(received.poll());

    user.setText("malee");
    ((EditText) register.findViewById(R.id.edtPass)).setText("abc123");
    answer = "no such user";
    click(register, R.id.btnRegister);
    // The password typed as abc123 is posted reversed as 321cba.
    assertEquals("/register malee 321cba", sent("path", "username", "password"));
    assertEquals(answer, shown());
    answerCode = 404;
    click(register, R.id.btnRegister);
    // Any status other than 200 shows the no-internet message, whatever the body.
    assertShown(R.string.app_internet);
    answerCode = 200;
    answer = "OK";
    click(register, R.id.btnRegister);
    // Only an OK answer stores the user and the password as typed, then closes the screen.
    assertEquals("malee abc123", pref(Constant.USERNAME) + " " + pref(Constant.PASSWORD));
    assertTrue(register.isFinishing());
  }

  @Test public void serverIsStoredUnlessEmptyOrCheckedIn() {
    // Removing the key lets the field show GATE_URL as its default.
    MyApplication.prefs(app).edit().remove(Constant.TAG_URL).apply();
    SeverActivity sever = open(R.id.btnSever, SeverActivity.class);
    EditText url = sever.findViewById(R.id.edtSever);
    assertEquals(MyApplication.GATE_URL, url.getText().toString());
    url.setText("");
    click(sever, R.id.btnRegister);
    assertToast(R.string.txt_input_detail);
    url.setText("http://127.0.0.1:8080/");
    set(Constant.TAG_STATUS, "100");
    click(sever, R.id.btnRegister);
    // Checked in, a new server is refused with the check-out message; after the status becomes the
    // out code 200 it is stored.
    assertToast(R.string.app_check_out);
    set(Constant.TAG_STATUS, "200");
    click(sever, R.id.btnRegister);
    assertEquals("http://127.0.0.1:8080/", pref(Constant.TAG_URL));
    assertTrue(sever.isFinishing());
  }
}
