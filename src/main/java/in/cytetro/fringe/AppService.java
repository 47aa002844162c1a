/*
 * Runs as a sticky service that keeps a thin transparent strip on the right screen edge. A
 * leftward swipe from that strip, in portrait, overlays a dark column of saved contacts. Contacts
 * and strip width are read once in onCreate, so changes apply only after the service is recreated.
 * Tapping a contact cell opens a coloured row of call, SMS and messaging buttons beside it, and
 * tapping the same cell again closes it. Every view tag holds the contact's index in contacts,
 * which the listeners use for lookup, and IsShowing holds the open row's index or -1.
 */
package in.cytetro.fringe;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import in.cytetro.fringe.Helpers.PrefsManager;
import in.cytetro.fringe.Helpers.RunningPrefs;
import in.cytetro.fringe.Helpers.SQLiteHandler;
import in.cytetro.fringe.Models.Contact;

import java.util.ArrayList;
import java.util.List;

public class AppService extends Service implements View.OnTouchListener{
  /**
   * START_STICKY asks the system to recreate the service after it is killed, and onStartCommand
   * returns it.
   */
  int mStartMode = START_STICKY;
  private static String TAG = "App_Service";

  private WindowManager mWindowManager;

  private LinearLayout touchLayout;

  private LinearLayout background;

  /**
   * Index of the contact whose action row is open, or -1 when none is; it is compared with a
   * clicked cell's tag to choose between showing and hiding.
   */
  int IsShowing = -1;

  /**
   * Raw screen x of the last ACTION_DOWN on the strip, which the matching ACTION_UP compares
   * against to detect a leftward swipe.
   */
  double initX;

  boolean isSideBarVisible = false;

  List<Contact> contacts = new ArrayList<>();

  int i;

  View active_view, active_operations;

  CircleImageView circleImageView;

  TextView name;

  Context context;

  /**
   * These listeners are shared by every cell or button, and each one reads the contact index from
   * the clicked view's tag.
   */
  View.OnClickListener clickListener;
  View.OnClickListener dialClickListener;
  View.OnClickListener wappClickListener;
  View.OnClickListener smsClickListener;

  PrefsManager prefsManager;

  SQLiteHandler sqLiteHandler;

  @Override
  public void onCreate() {
    super.onCreate();
    context = getApplicationContext();

    mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

    prefsManager = new PrefsManager(getApplicationContext());

    // Width of the edge strip grows with the chosen sensitivity
    int stripWidth;
    // Settings 0 to 3 give 5, 7, 10 or 12 dp, and any other value falls back to 7 dp, the same as
    // setting 1.
    switch (prefsManager.getSensitivity()){
      case 0:
        stripWidth = 5;
        break;
      case 1:
        stripWidth = 7;
        break;
      case 2:
        stripWidth = 10;
        break;
      case 3:
        stripWidth = 12;
        break;
      default:
        stripWidth = 7;
    }

    touchLayout = new LinearLayout(this);
    // The width is in dp, so at density 2.0 a setting of 10 gives a 20-pixel strip.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(stripWidth), LinearLayout.LayoutParams.MATCH_PARENT);
    touchLayout.setLayoutParams(lp);
    touchLayout.setBackgroundColor(Color.TRANSPARENT);
    touchLayout.setOnTouchListener(this);

    sqLiteHandler = new SQLiteHandler(getApplicationContext());
    // Contacts are loaded only here, so contacts added in ManageContacts reach the overlay only
    // through a service restart.
    contacts = sqLiteHandler.getAllContacts();

    // The strip spans the full height and is not focusable, so key input still goes to the app
    // behind it. FLAG_WATCH_OUTSIDE_TOUCH makes touches elsewhere arrive as ACTION_OUTSIDE, which
    // onTouch uses to close the sidebar.
    WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
        dpToPx(stripWidth),
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.TYPE_PHONE,
        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    );
    mParams.gravity = Gravity.TOP | Gravity.END;
    mWindowManager.addView(touchLayout, mParams);

    clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A second tap on the cell whose row is open hides that row, while a tap on any other cell
        // moves the row there.
        if(IsShowing == (int)v.getTag())
          hideOperations(v);
        else
          showOperations(v);
      }
    };
    dialClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closing the sidebar first removes the overlay windows before another activity is
        // launched.
        if(isSideBarVisible)
          removeQuickContacts();

        Toast.makeText(getApplicationContext(), "Calling "+contacts.get((int)v.getTag()).getName(), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+ contacts.get((int) v.getTag()).getNumber()));
        // A service is not an activity context, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
    };
    wappClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(isSideBarVisible)
          removeQuickContacts();

        PackageManager pm = getPackageManager();
        String number = contacts.get((int)v.getTag()).getNumber();
        // Only a leading 0 is dropped, so 09876543210 becomes 9876543210.
        if(number.startsWith("0"))
          number = number.replaceFirst("0","");

        Uri mUri = Uri.parse("smsto:"+ number);
        try{
          // Throws if WhatsApp is not installed
          pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
          // Setting the package means only that package's activity can handle the smsto intent, so
          // no chooser is shown.
          Intent mIntent = new Intent(Intent.ACTION_SENDTO, mUri);
          mIntent.setPackage("com.whatsapp");
          mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(mIntent);
        }
        catch (PackageManager.NameNotFoundException e){
          Toast.makeText(getApplicationContext(), "WhatsApp not installed", Toast.LENGTH_LONG).show();
        }
      }
    };
    smsClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(isSideBarVisible)
          removeQuickContacts();

        try{
          // ACTION_VIEW with the mms-sms type and an address extra asks for an SMS composer for
          // the number. When no app handles it, the toast is shown instead.
          Intent smsIntent = new Intent(Intent.ACTION_VIEW);
          smsIntent.setType("vnd.android-dir/mms-sms");
          smsIntent.putExtra("address", contacts.get((int)v.getTag()).getNumber());
          smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(smsIntent);
        }
        catch (ActivityNotFoundException e){
          Toast.makeText(getApplicationContext(), "No SMS app installed", Toast.LENGTH_LONG).show();
        }
      }
    };
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // This static flag is what MainActivity and ManageContacts check before starting or stopping
    // the service, and onDestroy clears it.
    RunningPrefs.isServiceRuning = true;
    return mStartMode;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    RunningPrefs.isServiceRuning = false;
    // The sidebar and any open action row are removed along with the strip, so none of the
    // service's overlay windows stay behind.
    if(isSideBarVisible)
      removeQuickContacts();
    if (mWindowManager != null && touchLayout != null)
      mWindowManager.removeView(touchLayout);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The sidebar opens only when the finger lifts strictly left of where it went down, and only
    // in portrait. Down at x=1075 and up at x=900 opens it; up at 1075 does not.
    if(event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_UP) {
      if(event.getAction()==MotionEvent.ACTION_DOWN)
        initX = event.getRawX();
      if(event.getAction()==MotionEvent.ACTION_UP && (event.getRawX()) < initX && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        addQuickContacts();
    }
    if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
      if(isSideBarVisible)
        removeQuickContacts();
    }
    // Returning true consumes ACTION_DOWN, which is what lets the strip receive the ACTION_UP of
    // the same gesture.
    return true;
  }

  private void addQuickContacts(){
    // The sidebar is a 70 dp wide, full-height column with its cells pinned to the bottom, added
    // as its own overlay window at the right edge.
    background = new LinearLayout(this);
    background.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(70), LinearLayout.LayoutParams.MATCH_PARENT);
    background.setGravity(Gravity.BOTTOM);
    background.setLayoutParams(lp);
    background.setBackgroundColor(Color.parseColor("#222222"));

    WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
        dpToPx(70),
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    );
    mParams.gravity = Gravity.TOP | Gravity.END;

    mWindowManager.addView(background, mParams);

    // Cells are added in list order and tagged with their index, so tag i refers to
    // contacts.get(i) for the listeners.
    for (i=0; i < contacts.size(); i++){
      LinearLayout contact_background = new LinearLayout(this);
      contact_background.setOrientation(LinearLayout.VERTICAL);
      LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      contact_background.setLayoutParams(lpc);
      contact_background.setPadding(dpToPx(0), dpToPx(8), dpToPx(0), dpToPx(5));
      contact_background.setGravity(Gravity.CENTER);
      contact_background.setTag(i);
      contact_background.setClickable(true);
      contact_background.setOnClickListener(clickListener);

      circleImageView = new CircleImageView(this);
      if(contacts.get(i).getImageUri() != null){
        circleImageView.setImageURI(Uri.parse(contacts.get(i).getImageUri()));
        circleImageView.setBorderWidth(0);
      }
      else{
        circleImageView.setImageResource(R.drawable.social);
        circleImageView.setBorderWidth(0);
      }
      circleImageView.setBorderColor(Color.WHITE);
      circleImageView.setTag(i);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50));
      circleImageView.setLayoutParams(params);
      contact_background.addView(circleImageView);

      name = new TextView(this);
      name.setText(contacts.get(i).getName());
      name.setEllipsize(TextUtils.TruncateAt.END);
      name.setMaxLines(2);
      name.setGravity(Gravity.CENTER_HORIZONTAL);
      name.setTextColor(Color.WHITE);
      name.setTextSize(12);
      LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params1.gravity = Gravity.CENTER_HORIZONTAL;
      params1.setMargins(dpToPx(5),dpToPx(5),dpToPx(5),dpToPx(0));
      name.setLayoutParams(params1);
      contact_background.addView(name);

      background.addView(contact_background);
    }
    // The flag is set only after every cell is added. The click listeners, onTouch and onDestroy
    // check it before removing the sidebar.
    isSideBarVisible = true;
  }

  private void removeQuickContacts(){
    // The action row is a separate window, so it is removed and IsShowing reset before the sidebar
    // itself goes.
    removeView();
    IsShowing = -1;
    if(background != null){
      mWindowManager.removeView(background);
      isSideBarVisible = false;
    }
  }

  private void showOperations(View v){
    // Only one cell is highlighted at a time: the previous one goes back to transparent before the
    // new one gets the accent colour.
    if(active_view != null)
      active_view.setBackgroundColor(Color.TRANSPARENT);
    active_view = v;
    v.setBackgroundColor(Color.parseColor("#DB3E24"));

    Rect myViewRect = new Rect();
    // The cell's visible rectangle gives the row its vertical position, so the row's top lines up
    // with the cell's top and its height matches the cell.
    v.getGlobalVisibleRect(myViewRect);

    LinearLayout operations_background = new LinearLayout(this);
    operations_background.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, v.getHeight());
    operations_background.setLayoutParams(lpc);
    operations_background.setGravity(Gravity.CENTER);
    operations_background.setTag(v.getTag());
    operations_background.setBackgroundColor(Color.parseColor("#DB3E24"));
    operations_background.setPadding(dpToPx(10), 0,dpToPx(5),0);

    WindowManager.LayoutParams back_params = new WindowManager.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        v.getHeight(),
        WindowManager.LayoutParams.TYPE_PHONE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    );
    back_params.gravity = Gravity.TOP | Gravity.END;
    // With END gravity, x is measured from the right edge of the screen, not the left. The rect is
    // in the sidebar window's coordinates, so its right is the sidebar's width.
    back_params.x = myViewRect.right;
    back_params.y = myViewRect.top;

    // Recorded so the next tap on this cell hides the row instead of reopening it.
    IsShowing = (int)v.getTag();

    // Buttons appear left to right as SMS, messaging and dial. The first two depend on settings
    // read each time a row opens, and dial is always added. Each button carries the cell's tag so
    // its listener finds the same contact.
    if(prefsManager.isSmsEnabled()){
      ImageView sms = new ImageView(getApplicationContext());
      sms.setImageResource(R.drawable.sms);
      LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40));
      lp2.setMargins(dpToPx(5), 0,dpToPx(5),0);
      sms.setLayoutParams(lp2);
      sms.setClickable(true);
      sms.setTag(v.getTag());
      sms.setOnClickListener(smsClickListener);
      operations_background.addView(sms);
    }
    if(prefsManager.isWappEnabled()){
      ImageView wapp = new ImageView(getApplicationContext());
      wapp.setImageResource(R.drawable.app);
      LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40));
      lp2.setMargins(dpToPx(5), 0,dpToPx(5),0);
      wapp.setLayoutParams(lp2);
      wapp.setClickable(true);
      wapp.setTag(v.getTag());
      wapp.setOnClickListener(wappClickListener);
      operations_background.addView(wapp);
    }

    CircleImageView dial = new CircleImageView(getApplicationContext());
    dial.setImageResource(R.drawable.telephone);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40));
    lp.setMargins(dpToPx(5), 0,dpToPx(5),0);
    dial.setLayoutParams(lp);
    dial.setTag(v.getTag());
    dial.setClickable(true);
    dial.setOnClickListener(dialClickListener);
    operations_background.addView(dial);

    // addView removes any previous row first, so at most one action row is on screen.
    addView(operations_background, back_params);

  }

  private void hideOperations(View v){
    v.setBackgroundColor(Color.TRANSPARENT);
    removeView();
    IsShowing = -1;
  }

  private void addView(View v, WindowManager.LayoutParams params){
    // The old tracked window is removed before the new one is added and remembered in
    // active_operations.
    removeView();
    mWindowManager.addView(v, params);
    active_operations = v;
  }

  private void removeView(){
    // isShown is false once the view is detached from its window, so a row already taken down is
    // not removed a second time.
    if(active_operations != null && active_operations.isShown()){
      mWindowManager.removeView(active_operations);
    }
  }

  // Converts a dp value to pixels
  public int dpToPx(int dp)
  {
    // applyDimension multiplies by the display density, and the cast truncates: 7 dp at density
    // 1.5 gives 10.5, returned as 10.
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    int px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
    return px;
  }
}
