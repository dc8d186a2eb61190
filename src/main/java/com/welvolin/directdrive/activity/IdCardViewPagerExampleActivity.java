/*
 * Shows insurance ID cards as rendered images. It fills a card layout from stored policy, vehicle,
 * address and driver rows, draws one bitmap per vehicle and saves each as a numbered file. The
 * images appear either as one zoomable picture or as an offset stack paged by horizontal flings.
 * On start it reuses saved files when the first one exists and asks the service for updates in the
 * background; otherwise it requests card details, whose bus reply clears and refills the four
 * tables before a background task renders new images. The bus is registered only between onResume
 * and onPause, and the visibleViews and invisibleViews stacks are shared by the fling handler,
 * double tap, back press and the sync-confirm reset.
 */
package com.welvolin.directdrive.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.database.DFContentProvider;
import com.welvolin.directdrive.tripservice.database.IdCardDriver;
import com.welvolin.directdrive.tripservice.database.IdCardInsuredAddress;
import com.welvolin.directdrive.tripservice.database.IdCardPolicyDetails;
import com.welvolin.directdrive.tripservice.database.IdCardVehicleDetails;
import com.welvolin.directdrive.tripservice.util.BackupUtil;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.DialogHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.welvolin.directdrive.util.Log;
import com.welvolin.directdrive.util.TouchImageView;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.model.IdCardDetails;
import com.fenneria.android.sdk.response.IdCardDetailsResponse;
import com.fenneria.android.sdk.response.IdCardSyncUpdate;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import roboguice.inject.InjectView;

public class IdCardViewPagerExampleActivity extends RoboSherlockActivity
{
    private static final String TAG = IdCardViewPagerExampleActivity.class
            .getSimpleName();
    /**
     * Directory under external storage where card images are written and later scanned by the
     * numbered names CompleteIdCard0, CompleteIdCard1 and so on; it is evaluated once, when the
     * class loads.
     */
    private static final String BASE_PATH = Environment
            .getExternalStorageDirectory().toString()
            + File.separator
            + "directdriveLogs";

    @InjectView(R.id.loading_overlay)
    private View mLoadingOverlay;
    @InjectView(R.id.flIdCardContainer)
    private FrameLayout mFrameLayout;
    @Inject
    private ServiceBus mBus;
    @Inject
    private Datastore mDatastore;
    @InjectView(R.id.single_idcard)
    private TouchImageView selectedIdCard;
    @InjectView(R.id.idcard_page_indicator)
    private TextView pageIndicator;

    /**
     * Number of card images currently shown; it is the denominator of the page indicator text.
     */
    private int idCardCount = 0;

    /**
     * One LayoutParams instance shared by every stacked ImageView, so all cards in the stack get
     * the same width and height; it is created in onCreate before showIdCards can run.
     */
    FrameLayout.LayoutParams layoutParameters = null;
    /**
     * Cards still in the stack; the top entry is the card drawn last, which a double tap opens and
     * a right fling slides away.
     */
    Stack<ViewWithPosition> visibleViews = new Stack<ViewWithPosition>();
    /**
     * Cards flung out to the right, most recent on top, so a left fling brings back the last one
     * removed.
     */
    Stack<ViewWithPosition> invisibleViews = new Stack<ViewWithPosition>();

    /**
     * Stays null on the not-supported path, which makes onTouchEvent fall back to default
     * handling.
     */
    IdCardGestureListener mGestureListener = null;

    /**
     * Not assigned anywhere in this class, so it reaches the listener constructor as null and the
     * listener builds its own GestureDetector.
     */
    private GestureDetector mDetector;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stacked_id_cards);
        // Policy numbers that start with NC, compared after upper-casing with a fixed locale, get
        // only the not-supported dialog; no layout listener, layout params or gesture handling are
        // set up on that path.
        if (mDatastore.getRewardsPolicyNum().toUpperCase(Locale.US).startsWith("NC"))
        {
            displayPopUp();
        }
        else
        {
            // Card sizes depend on the container's measured size, which is not known until the
            // first layout pass, so the loading work waits for a global layout callback.
            final ViewTreeObserver vto = mFrameLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                @SuppressWarnings("deprecation")
                public void onGlobalLayout()
                {
                    ViewTreeObserver obs = mFrameLayout.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this); // To prevent
                                                            // multiple events;
                    int width = mFrameLayout.getMeasuredWidth();
                    int height = mFrameLayout.getMeasuredHeight();
                    Log.d("TAG", "width " + width + " height " + height);
                    // Cached cards are detected by file 0 alone; if it is missing, no other index
                    // is checked and fresh details are requested.
                    File f = new File(BASE_PATH + "/" + "CompleteIdCard" + 0
                            + ".jpg");
                    if (f.exists() && f.isFile())
                    {
                        List<Uri> imageUris = new ArrayList<Uri>();
                        int counter = 0;
                        // Collects consecutive files 0, 1, 2 and so on, stopping at the first
                        // missing index; with files 0, 1 and 3 on disk, only two cards are shown.
                        do
                        {
                            // The Uri holds the bare absolute path with no scheme, and showIdCards
                            // passes it directly to setImageURI.
                            Uri idcardUri = Uri.parse(f.getAbsolutePath());
                            imageUris.add(idcardUri);
                            counter++;
                            f = new File(BASE_PATH + "/" + "CompleteIdCard"
                                    + counter + ".jpg");
                        } while (f.exists() && f.isFile());

                        // Cached images are shown first, then CheckUpdatesAsync asks the server in
                        // the background whether newer card data exists; a positive answer comes
                        // back through onIdCardSyncResult.
                        showIdCards(imageUris, width, height);
                        new CheckUpdatesAsync().setContext(
                                IdCardViewPagerExampleActivity.this)
                                .execute();
                    }
                    else
                    {
                        fetchIdCardDetails();
                    }
                }
            });

            // Created here, before the layout callback can fire, so showIdCards finds the shared
            // params and the gesture listener ready.
            layoutParameters = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // mDetector is still null at this point, so the listener constructs its own detector;
            // registering it on the frame routes flings and double taps on the cards to it.
            mGestureListener = new IdCardGestureListener(this, mDetector);
            mFrameLayout.setOnTouchListener(mGestureListener);
            // Turning off child and padding clipping lets the offset cards and their slide
            // animations draw past the frame's bounds.
            mFrameLayout.setClipChildren(false);
            mFrameLayout.setClipToPadding(false);
        }

    }

    /**
     * Shown instead of the cards for unsupported policy numbers; pressing OK finishes the
     * activity.
     */
    public void displayPopUp()
    {
        new AlertDialog.Builder(new ContextThemeWrapper(this,
                R.style.Theme_DirectDrive_Dialog))
                .setTitle(R.string.dialog_quote_title)
                .setMessage(R.string.dialog_message_id_card_notsupported)
                .setPositiveButton(R.string.dialog_btn_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                                finish();
                            }
                        }).show();

    }

    /**
     * Starts the network request for card details and covers the screen with the loading overlay;
     * the overlay fades out either on an error reply or at the end of showIdCards.
     */
    public void fetchIdCardDetails()
    {
        Log.d(TAG, "ID Card fetchIdCardDetails");
        AnimationHelper.fadeIn(mLoadingOverlay, this);

        Intent intent = new Intent(this, ApiService.class);
        // The request code is passed as given; the reply arrives on the bus as an
        // IdCardDetailsResponse and is handled by onIdCardDetails.
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST",
                75);
        startService(intent);
    }

    /**
     * Bus callback for the details request. On failure it only hides the overlay and shows a
     * no-signal dialog, leaving the existing tables untouched. On success the tables are emptied
     * before the new rows are written, so repeated syncs do not pile up duplicate keys. The images
     * are then rendered from the database rather than from the response object.
     */
    @Subscribe
    public void onIdCardDetails(IdCardDetailsResponse result)
    {
        if (result.exception != null)
        {
            AnimationHelper.fadeOut(mLoadingOverlay, this);
            DialogHelper
                    .error(this,
                            getResources().getString(
                                    R.string.dialog_no_signal_message)).show();
        }
        else
        {
            Log.d(TAG, "On Id Card details Response");
            IdCardDetails details = new IdCardDetails(result.data);
            deleteDb();
            saveToDatabase(details);
            // Rendering runs off the main thread, and its list of image Uris is handed to
            // showIdCards in onPostExecute.
            new LayoutBitmapAsync().setContext(this)
                    .setLayoutToInflate(R.layout.id_card_sample).execute();

        }
    }

    /**
     * Deletes every row of the four card tables by passing a null selection; it runs before
     * saveToDatabase so readers see only one sync's data.
     */
    public void deleteDb()
    {
        getContentResolver()
                .delete(DFContentProvider.getUri("IdCardPolicyDetails"),
                        null, null);
        getContentResolver()
                .delete(DFContentProvider.getUri("IdCardVehicleDetails"),
                        null, null);
        getContentResolver()
                .delete(DFContentProvider.getUri("IdCardInsuredAddress"),
                        null, null);
        getContentResolver()
                .delete(DFContentProvider.getUri("IdCardDriver"),
                        null, null);
    }

    /**
     * Writes the response into the tables. Each policy field becomes one key/value row in
     * IdCardPolicyDetails keyed by its enum name, and each list item becomes one row in the
     * vehicle, address or driver table. fetchFromDatabase later rebuilds a map from those key
     * names, so the names written here must match the lookups in updateUI.
     */
    public void saveToDatabase(IdCardDetails details)
    {

        Log.d(TAG, "saveToDatabase...................");

        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.POLICY_STATE.name(),
                details.getPolicyState());
        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.POLICY_STATUS.name(),
                details.getPolicyStatus());
        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAME.name(),
                details.getInsurCompName());
        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAIC.name(),
                details.getInsurCompNaic());
        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.POLICY_EFFECTIVE_DATE.name(),
                details.getPolicyEffectiveDate());
        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.POLICY_EXPIRATION_DATE.name(),
                details.getPolicyExpirationDate());
        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.POLICY_TYPE.name(),
                details.getPolicyType());

        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_ADDRESS
                        .name(), details.getInsurCompAddress());
        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.ID_CARD_HEADER.name(),
                details.getIdCardHeader());
        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.ADDITIONAL_INFORMATION.name(),
                details.getAdditionalInformation());
        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.PRIMARY_POLICYHOLDER_FIRST_NAME
                        .name(), details.getPrimaryPolicyHolderFirstName());
        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.PRIMARY_POLICYHOLDER_LAST_NAME
                        .name(), details.getPrimaryPolicyHolderLastName());
        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.PRIMARY_POLICYHOLDER_MIDDLE_NAME
                        .name(), details.getPrimaryPolicyHolderMiddleName());
        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.LOCAL_AGENT_NAME.name(),
                details.getLocalAgentName());
        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.LOCAL_AGENT_PHONE.name(),
                details.getLocalAgentPhone());
        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.DEVICE_DRIVER_FIRSTNAME.name(),
                details.getDeviceDriverFirstName());
        insertPolicyDetails(
                "IdCardPolicyDetails",
                IdCardDetails.IDCARDDETAILSENUM.DEVICE_DRIVER_LASTNAME.name(),
                details.getDeviceDriverLastName());
        // The sync time is written with the long-valued content values instead of the string
        // helper. It is also copied into the Datastore, where CheckUpdatesAsync reads it to decide
        // whether to ask for updates.
        getContentResolver().insert(
                DFContentProvider
                        .getUri("IdCardPolicyDetails"),
                IdCardPolicyDetails.createContentValuesLong(
                        IdCardDetails.IDCARDDETAILSENUM.SYNC_TIME.name(),
                        details.getSyncTime()));
        mDatastore.setIdCardsSyncTime(details.getSyncTime());

        // A null or empty list writes no vehicle rows, which makes getBitmapFromLayout render a
        // single card with no vehicle fields filled.
        List<IdCardDetails.VehicleDetails> mVehicleDetailsList = new ArrayList<IdCardDetails.VehicleDetails>();
        mVehicleDetailsList = details.getVehicleDetails();
        if (mVehicleDetailsList != null && mVehicleDetailsList.size() > 0)
        {
            for (IdCardDetails.VehicleDetails vehDetails : mVehicleDetailsList)
            {
                getContentResolver().insert(
                        DFContentProvider
                                .getUri("IdCardVehicleDetails"),
                        IdCardVehicleDetails.createContentValues(
                                vehDetails.getmMake(), vehDetails.getModel(),
                                vehDetails.getYear(),
                                false, vehDetails.getVin()));
            }
        }

        List<IdCardDetails.InsuredAddress> mInsuredList = new ArrayList<IdCardDetails.InsuredAddress>();
        mInsuredList = details.getInsuredList();
        if (mInsuredList != null && mInsuredList.size() > 0)
        {
            for (IdCardDetails.InsuredAddress insurAdd : mInsuredList)
            {
                getContentResolver().insert(DFContentProvider
                        .getUri("IdCardInsuredAddress"),
                        IdCardInsuredAddress.createContentValues(insurAdd.getAddress1(),
                                insurAdd.getAddress2(), insurAdd.getPostalCode(), insurAdd.getCountry(),
                                insurAdd.getRegion(), insurAdd.getCity(), false , insurAdd.getPhone()));
            }
        }

        // Each driver is stored with its type, which updateUI filters on to separate excluded
        // drivers from the other insured drivers.
        List<IdCardDetails.Driver> drivers = details.getDriverList();
        if (drivers != null)
        {
            for (IdCardDetails.Driver driver : drivers)
            {
                getContentResolver().insert(
                        DFContentProvider
                                .getUri("IdCardDriver"),
                        IdCardDriver.createContentValues(driver.getFirstName(),
                                driver.getLastName(), driver.getDriverNumber(),
                                driver.getDriverType(),
                                driver.getBirthDate(),
                                driver.getRelationToPolicyHolder()));
            }
        }

        // Called once every card row has been inserted; the file name is passed as given.
        BackupUtil.exportDB("IDCARD2.db");

    }

    /**
     * Registering here and unregistering in onPause means bus replies that arrive while the
     * activity is paused are not delivered to it.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        mBus.register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mBus.unregister(this);
    }

    /**
     * Inserts one key/value row into IdCardPolicyDetails through the content provider.
     */
    public void insertPolicyDetails(String tabele, String key, String value)
    {

        getContentResolver().insert(
                DFContentProvider
                        .getUri("IdCardPolicyDetails"),
                IdCardPolicyDetails.createContentValues(key, value));
    }

    /**
     * Reads every IdCardPolicyDetails row into a map from policyKey to policyValue. A null or
     * empty cursor yields an empty map. If a key appears twice, the row read later replaces the
     * earlier value. Callers get null for any key that was never stored.
     */
    private Map<String, String> fetchFromDatabase()
    {
        Log.d(TAG, ">>fetchFromDatabase");
        Cursor fetchIdCardDetails = getContentResolver()
                .query(DFContentProvider
                        .getUri("IdCardPolicyDetails"),
                        IdCardPolicyDetails.getAllColumnsProjection(), null,
                        null, null);
        Map<String, String> idCard = new HashMap<String, String>();
        if (fetchIdCardDetails != null && fetchIdCardDetails.moveToFirst())
        {
            do
            {
                String keyName = fetchIdCardDetails.getString(fetchIdCardDetails
                        .getColumnIndex("policyKey"));
                String value = fetchIdCardDetails.getString(fetchIdCardDetails
                        .getColumnIndex("policyValue"));
                idCard.put(keyName, value);
                Log.d(TAG, "ID card details " + keyName + "    " + value);
            } while (fetchIdCardDetails.moveToNext());
        }
        if (fetchIdCardDetails != null)
        {
            fetchIdCardDetails.close();
        }
        Log.d(TAG, "<<fetchFromDatabase");
        return idCard;

    }

    /**
     * Reformats a server timestamp matching yyyy-MM-dd'T'HH:mm:ss.SSS'Z' into MM/dd/yyyy. The
     * trailing Z is matched as a literal letter, so the time is read in the device's default zone.
     * A null or non-matching input makes parse throw; the exception is logged and the empty string
     * is returned.
     */
    private String convertDate(String effectiveDate)
    {
        String newDateString = "";
        try
        {
            SimpleDateFormat gregorianSimpledateformat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            SimpleDateFormat simpledateformat = new SimpleDateFormat(
                    "MM/dd/yyyy");
            Date date = gregorianSimpledateformat.parse(effectiveDate);
            newDateString = simpledateformat.format(date);
            Log.d(TAG, "SAMPLE DATE: " + newDateString);
        }
        catch (Exception e)
        {
            Log.d(TAG, "Parse Exception " + e.toString());
        }
        return newDateString;
    }

    /**
     * Writes the bitmap into BASE_PATH under the given file name and returns a file Uri for it. It
     * returns null when external storage is missing or not writable, or when opening the stream
     * fails. BackupUtil.verifyDirectoryPath is called before the stream is opened.
     */
    private Uri createImageUri(Bitmap bmpScreenshot, String fileName)
    {
        Uri mScreenshotUri = null;
        File extDirectory = Environment.getExternalStorageDirectory();
        if (extDirectory != null && extDirectory.canWrite())
        {
            BackupUtil.verifyDirectoryPath();
            File file = new File(BASE_PATH, fileName);
            OutputStream outStream = null;
            try
            {
                outStream = new FileOutputStream(file);
                // Compressed as PNG, which ignores the quality argument of 100.
                bmpScreenshot.compress(Bitmap.CompressFormat.PNG, 100,
                        outStream);
                file.getAbsolutePath();
                mScreenshotUri = Uri.fromFile(file);
                outStream.flush();
                outStream.close();
            }
            catch (Exception e)
            {
                Log.d(TAG, "Exception: " + e.getMessage());
            }
            finally
            {
                // The stream is closed again here so it is released even when writing threw;
                // errors from this second close are swallowed.
                if (outStream != null)
                {
                    try
                    {
                        outStream.close();
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            }
        }
        else
        {
            Log.d(TAG, "Can't write to storage for Social Sharing");
        }

        return mScreenshotUri;
    }

    /**
     * Renders one card image per vehicle row from a single inflated layout. updateUI fills the
     * shared policy fields once, then for each vehicle only the year, make-and-model and VIN are
     * swapped before drawing. Files are named CompleteIdCard0, 1 and so on in cursor order, the
     * same sequence onCreate scans. With no vehicle rows, one card is drawn with only the shared
     * fields. It runs inside LayoutBitmapAsync.doInBackground.
     */
    private List<Uri> getBitmapFromLayout(Context context, int layoutId)
    {

        List<Uri> uris = new ArrayList<Uri>();
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(layoutId, null);

        Map<String, String> idCard = fetchFromDatabase();

        String status = idCard.get(IdCardDetails.IDCARDDETAILSENUM.POLICY_STATUS.name());
        Log.d(TAG, "status" + status);

        // Only a status equal to Cancelled, ignoring case, turns on the watermark; a missing
        // status leaves it off.
        boolean ifCancelled = false;
        if(status !=null){
            if(status.equalsIgnoreCase("Cancelled")){
                ifCancelled = true;
            }else{
                ifCancelled = false;
            }
        }

        Log.d(TAG, "ifCancelled" + ifCancelled);

        updateUI(idCard, layout);

        Cursor vehicleCursor = getContentResolver().query(DFContentProvider.getUri("IdCardVehicleDetails"),
                IdCardVehicleDetails.getAllColumnsProjection(), null, null, null);

        int counter = 0;

        // The view lookups repeat for every row but return the same TextViews, because one layout
        // is reused for all vehicles.
        if(vehicleCursor!=null && vehicleCursor.moveToFirst()){
            do {
                TextView mYearValue = (TextView)layout.findViewById(R.id.yearValue);
                TextView mMakeModelValue = (TextView)layout.findViewById(R.id.makeModelValue);
                TextView mVinValue = (TextView)layout.findViewById(R.id.vinValue);

                String year = vehicleCursor.getString(vehicleCursor.getColumnIndex("year"));
                String make = vehicleCursor.getString(vehicleCursor.getColumnIndex("make"));
                String model = vehicleCursor.getString(vehicleCursor.getColumnIndex("model"));
                String vin = vehicleCursor.getString(vehicleCursor.getColumnIndex("vin"));

                mYearValue.setText(year);
                mMakeModelValue.setText(make + " " + model);
                mVinValue.setText(vin);

                Bitmap bmp = getImmutableBitmapFromView(layout,ifCancelled);
                // Example: three vehicle rows produce CompleteIdCard0, CompleteIdCard1 and
                // CompleteIdCard2, and the returned list holds their Uris in that order; a failed
                // write adds a null entry.
                Uri uri = createImageUri(bmp, "CompleteIdCard" + counter + ".jpg");
                uris.add(uri);
                counter++;

            }while(vehicleCursor.moveToNext());
        }else{
            // counter is still 0 here, so the single card is saved as file 0, the file onCreate
            // looks for next time.
            Bitmap bmp = getImmutableBitmapFromView(layout,ifCancelled);
            Uri uri = createImageUri(bmp, "CompleteIdCard" + counter + ".jpg");
            uris.add(uri);
        }

        vehicleCursor.close();
        return uris;
    }

    /**
     * Lays the detached view out at the window's decor width with unbounded height, draws it into
     * an ARGB_8888 bitmap and optionally stamps a watermark, then returns an immutable copy. A
     * decor width of zero would give createBitmap a zero width, which it rejects with an
     * exception.
     */
    private Bitmap getImmutableBitmapFromView(View view, Boolean ifCancelled)
    {

        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                getWindow().getDecorView().getWidth(),
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED);
        // measure and then layout must both run on an inflated view with no parent before draw,
        // otherwise the view has no size to draw into.
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, getWindow().getDecorView().getWidth(),
                view.getMeasuredHeight());
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);

        StringBuilder stringInfo = new StringBuilder();
        stringInfo.append("getImmutableBitmapFromView View Height").append(" ")
                .append(view.getMeasuredHeight()).append("\n")
                .append("View Width").append(" ")
                .append(view.getMeasuredWidth()).append("\n")
                .append("Decor View Width").append(" ")
                .append(getWindow().getDecorView().getWidth())
                .append("Decor View Height").append(" ")
                .append(getWindow().getDecorView().getHeight());
        Log.d(TAG, stringInfo.toString());
        // The watermark is drawn after view.draw so it sits over the card. Rotating by -40 degrees
        // around the bitmap centre tilts the text, and save/restore keeps that rotation from
        // affecting anything drawn later on this canvas.
        if(ifCancelled){
            canvas.save();
            canvas.rotate(-40, canvas.getWidth() / 2, canvas.getHeight() / 2);
            Paint textPaint = new Paint();
            textPaint.setColor(Color.RED);
            // Alpha 95 out of 255 makes the red text translucent, so the card stays readable
            // underneath.
            textPaint.setAlpha(95);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextSize(100f);
            canvas.drawText(getResources().getString(R.string.cancelled), canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);
            canvas.restore();
        }

        // createBitmap on a mutable source returns a new immutable bitmap with the same pixels.
        return Bitmap.createBitmap(returnedBitmap);
    }

    /**
     * Fills the shared card layout from the policy map and from the driver and address tables.
     * Each optional section whose data is missing is hidden, so the rendered image has no empty
     * rows. It runs once per render, before the vehicle fields are set.
     */
    private void updateUI(Map<String, String> idCard, View mFullCardView)
    {
        TextView mCompanyName = (TextView) mFullCardView.findViewById(R.id.companyNameValue);
        TextView mCompanyNaicNo = (TextView) mFullCardView.findViewById(R.id.companyNoValue);
        mFullCardView.findViewById(R.id.idCardBannerContainer);
        TextView mIdCardBannerText= (TextView) mFullCardView.findViewById(R.id.idCard_banner);
        TextView mPolicyNoValue = (TextView) mFullCardView.findViewById(R.id.policyNoValue);
        TextView mEffectiveDateValue = (TextView) mFullCardView.findViewById(R.id.effectiveDateValue);
        TextView mExpiratrionDateValue = (TextView) mFullCardView.findViewById(R.id.expirationDateValue);
        TextView mCompAddressValue = (TextView) mFullCardView.findViewById(R.id.compAddressValue);
        LinearLayout mInsuredAddressValueContainer = (LinearLayout) mFullCardView.findViewById(R.id.insuredAddressValueContainer);
        TextView mLocalAgentNameValue = (TextView) mFullCardView.findViewById(R.id.localAgentNameValue);
        TextView mLocalAgentPhoneValue = (TextView) mFullCardView.findViewById(R.id.localAgentPhoneValue);
        TextView mExcludedIdCardLabel = (TextView) mFullCardView.findViewById(R.id.excludedDriverLabel);
        LinearLayout excludedDriverValueContainer1 = (LinearLayout) mFullCardView.findViewById(R.id.excludedDriverValueContainer1);
        LinearLayout excludedDriverValueContainer2 = (LinearLayout) mFullCardView.findViewById(R.id.excludedDriverValueContainer2);
        TextView mInsurerAddressOtherDriversContainer = (TextView) mFullCardView.findViewById(R.id.insuredAddresOtherDriversContainer);
        TextView mAdditionalInformationValue = (TextView) mFullCardView.findViewById(R.id.additionalInformationValue);

        // The phone is shown only together with a non-empty agent name; an empty name hides the
        // whole agent block, phone included.
        if(idCard.get(IdCardDetails.IDCARDDETAILSENUM.LOCAL_AGENT_NAME.name())!=null && !idCard.get(IdCardDetails.IDCARDDETAILSENUM.LOCAL_AGENT_NAME.name()).isEmpty()){
            mLocalAgentNameValue.setText(idCard.get(IdCardDetails.IDCARDDETAILSENUM.LOCAL_AGENT_NAME.name()));
            mLocalAgentPhoneValue.setText(idCard.get(IdCardDetails.IDCARDDETAILSENUM.LOCAL_AGENT_PHONE.name()));
        }else{
            LinearLayout mLocalAgentContainer = (LinearLayout) mFullCardView.findViewById(R.id.idCardLocalAgentContainer);
            mLocalAgentContainer.setVisibility(View.GONE);
        }

        if(idCard.get(IdCardDetails.IDCARDDETAILSENUM.ADDITIONAL_INFORMATION.name())!=null && !idCard.get(IdCardDetails.IDCARDDETAILSENUM.ADDITIONAL_INFORMATION.name()).isEmpty()){
            mAdditionalInformationValue.setText(idCard.get(IdCardDetails.IDCARDDETAILSENUM.ADDITIONAL_INFORMATION.name()));
        }else{
            LinearLayout mAdditionalInformationContainer = (LinearLayout) mFullCardView.findViewById(R.id.idCardAdditionalInformationContainer);
            mAdditionalInformationContainer.setVisibility(View.GONE);
        }

        // The policy-type block is made visible only for policy numbers that start with either
        // state prefix from resources; otherwise it keeps the visibility set in the layout.
        if(mDatastore.getRewardsPolicyNum().toUpperCase(Locale.US).startsWith(getResources().getString(R.string.florida_state)) ||
                mDatastore.getRewardsPolicyNum().toUpperCase(Locale.US).startsWith(getResources().getString(R.string.louisiana_state))){
            LinearLayout policyTypeContainer = (LinearLayout) mFullCardView.findViewById(R.id.idCardPolicyTypeContainer);
            policyTypeContainer.setVisibility(View.VISIBLE);
        }

        //Show exlcuded policy holders from database
        String whereCondition = "driverType = ? COLLATE NOCASE";
        // COLLATE NOCASE makes the Excluded match ignore case, so a stored EXCLUDED or excluded
        // also counts.
        Cursor driverCursor = getContentResolver().query(DFContentProvider.getUri("IdCardDriver"),
                IdCardDriver.getAllColumnsProjection(), whereCondition, new String[]{"Excluded"}, null);
        mExcludedIdCardLabel.setVisibility(View.VISIBLE);
        LinearLayout mExcludedPolicyContainer = (LinearLayout) mFullCardView.findViewById(R.id.excluded_PolicyContainer);

        Log.d(TAG, "exlcudedDriver Cursor length " + driverCursor.getCount());
        if(driverCursor!=null && driverCursor.moveToFirst()){
            int counter = 0;
            do {
                TextView textView = new TextView(this);
                StringBuilder builder = new StringBuilder();
                builder.append(counter+1).append(". ");
                builder.append(driverCursor.getString(driverCursor.getColumnIndex("firstName")))
                        .append(" ").append(driverCursor.getString(driverCursor.getColumnIndex("lastName")));
                textView.setText(builder.toString());
                // Names alternate between the two columns by position: with three excluded
                // drivers, numbers 1 and 3 go to the first column and number 2 to the second.
                if(counter % 2 == 0){
                    excludedDriverValueContainer1.addView(textView);
                }else{
                    excludedDriverValueContainer2.addView(textView);
                }
                counter++;
            }while(driverCursor.moveToNext());
        }else{
            // With no excluded drivers, the label made visible above and its container are both
            // hidden.
            mExcludedIdCardLabel.setVisibility(View.GONE);
            mExcludedPolicyContainer.setVisibility(View.GONE);
        }
        if(driverCursor!=null){
            driverCursor.close();
        }

        List<IdCardDetails.InsuredAddress> insuredAddresses = new ArrayList<IdCardDetails.InsuredAddress>();
        final Cursor insuredAddressCursor = getContentResolver().query(DFContentProvider.getUri("IdCardInsuredAddress"),
                IdCardInsuredAddress.getAllColumnsProjection(), null, null, null);
        IdCardDetails idCardDetails = new IdCardDetails();
        if(insuredAddressCursor!=null && insuredAddressCursor.moveToFirst()){
            do {
                // Each row gets a fresh IdCardDetails, so every list entry is a distinct address
                // object rather than one object overwritten on each pass.
                idCardDetails = new IdCardDetails();
                idCardDetails.insurAdderss.setAddress1(insuredAddressCursor.getString(insuredAddressCursor.getColumnIndex("address1")));
                idCardDetails.insurAdderss.setAddress2(insuredAddressCursor.getString(insuredAddressCursor.getColumnIndex("address2")));
                idCardDetails.insurAdderss.setCity(insuredAddressCursor.getString(insuredAddressCursor.getColumnIndex("city")));
                idCardDetails.insurAdderss.setRegion(insuredAddressCursor.getString(insuredAddressCursor.getColumnIndex("region")));
                idCardDetails.insurAdderss.setPhone(insuredAddressCursor.getString(insuredAddressCursor.getColumnIndex("phone")));
                idCardDetails.insurAdderss.setPostalCode(insuredAddressCursor.getString(insuredAddressCursor.getColumnIndex("postalCode")));
                idCardDetails.insurAdderss.setCountry(insuredAddressCursor.getString(insuredAddressCursor.getColumnIndex("country")));
                insuredAddresses.add(idCardDetails.insurAdderss);
            }while(insuredAddressCursor.moveToNext());
        }
        insuredAddressCursor.close();

        // The insured name line is the device driver's first and last name joined by a space; a
        // missing part is skipped. It is added to the address container before the address text.
        StringBuilder insuredNameBuilder = new StringBuilder();
        if(idCard.get(IdCardDetails.IDCARDDETAILSENUM.DEVICE_DRIVER_FIRSTNAME.name())!=null){
            Log.d(TAG, "DeviceDriverFirstName - " + idCard.get(IdCardDetails.IDCARDDETAILSENUM.DEVICE_DRIVER_FIRSTNAME.name()));
            insuredNameBuilder.append(idCard.get(IdCardDetails.IDCARDDETAILSENUM.DEVICE_DRIVER_FIRSTNAME.name()));
        }
        if(idCard.get(IdCardDetails.IDCARDDETAILSENUM.DEVICE_DRIVER_LASTNAME.name())!=null ){
            Log.d(TAG, "DeviceDriverLastName - " + idCard.get(IdCardDetails.IDCARDDETAILSENUM.DEVICE_DRIVER_LASTNAME.name()));
            insuredNameBuilder.append(" ").append(idCard.get(IdCardDetails.IDCARDDETAILSENUM.DEVICE_DRIVER_LASTNAME.name()));
        }
        TextView insuredNameTextView = new TextView(this);
        insuredNameTextView.setText((insuredNameBuilder.toString()));
        mInsuredAddressValueContainer.addView(insuredNameTextView);
        Log.d(TAG, "insuredAddresses.size is ........ :" + insuredAddresses.size());
        if(insuredAddresses.size()>0){
            // Only the first insured address is shown
            for (IdCardDetails.InsuredAddress insuredAddress : insuredAddresses){
                StringBuilder stringBuilder = new StringBuilder();
                TextView textView = new TextView(this);
                // The address is built as address1 space address2, then the city on a new line,
                // then the region after a comma when present.
                stringBuilder.append(insuredAddress.getAddress1()).append(" ").append(insuredAddress.getAddress2());
                stringBuilder.append("\n").append(insuredAddress.getCity());
                if(insuredAddress.getRegion() !=null){
                    stringBuilder.append(", ").append(insuredAddress.getRegion());
                }
                Log.d(TAG,"insured Address Postal code is " + insuredAddress.getPostalCode());
                // Postal codes longer than five characters are split after the fifth, so 123456789
                // becomes 12345-6789; codes of five or fewer characters are appended unchanged,
                // and null adds nothing.
                if(insuredAddress.getPostalCode() !=null && insuredAddress.getPostalCode().length() >5){
                    stringBuilder.append(" ").append(insuredAddress.getPostalCode().substring(0, 5)).append("-").append(insuredAddress.getPostalCode().substring(5));
                }else if(insuredAddress.getPostalCode() !=null && insuredAddress.getPostalCode().length() <=5 ){
                    stringBuilder.append(" ").append(insuredAddress.getPostalCode());
                }
                textView.setText(stringBuilder.toString());
                mInsuredAddressValueContainer.addView(textView);
                break;
            }
        }

        //Get the other drivers from db
        String whereExcludedCondition = "driverType != ? COLLATE NOCASE";
        // First checks whether any driver rows exist at all; only then is a second query run for
        // drivers whose type is not Excluded, ignoring case.
        final Cursor insuredDriversCursor = getContentResolver().query(DFContentProvider.getUri("IdCardDriver"),
                IdCardDriver.getAllColumnsProjection(), null,null, null);
        if(insuredDriversCursor!=null && insuredDriversCursor.moveToFirst()){
            if(insuredDriversCursor.getCount()>=1){
                int counter = 0;
                final Cursor insuredNotExcludedDriversCursor = getContentResolver().query(DFContentProvider.getUri("IdCardDriver"),
                        IdCardDriver.getAllColumnsProjection(), whereExcludedCondition,new String []{"Excluded"}, null);
                Log.d(TAG,"Insuredother drivers cursor size is " + insuredDriversCursor.getCount() + " Insured not excluded drivers cursor size is" + insuredNotExcludedDriversCursor.getCount());
                if(insuredNotExcludedDriversCursor!=null && insuredNotExcludedDriversCursor.moveToFirst()){
                    StringBuilder builder = new StringBuilder();
                    // Each non-excluded driver adds a First Last line followed by a newline, so
                    // the text ends with a trailing line break.
                    do {
                        builder.append(insuredNotExcludedDriversCursor.getString(insuredNotExcludedDriversCursor.getColumnIndex("firstName")))
                                .append(" ").append(insuredNotExcludedDriversCursor.getString(insuredNotExcludedDriversCursor.getColumnIndex("lastName")));
                        Log.d(TAG, "Insured not excluded other driver name " + builder);
                        builder.append("\n");
                        counter ++;
                    }while(insuredNotExcludedDriversCursor.moveToNext());
                    mInsurerAddressOtherDriversContainer.setText(builder.toString());
                }
                else{
                    // Drivers exist but all of them are excluded, so the other-drivers block is
                    // hidden.
                    LinearLayout mOthersInsuredContainer = (LinearLayout) mFullCardView.findViewById(R.id.linear_CardComp_container_3);
                    mOthersInsuredContainer.setVisibility(View.GONE);
                }
                if(insuredNotExcludedDriversCursor!=null){
                    insuredNotExcludedDriversCursor.close();
                }
            }
         }else{
            // No driver rows at all also hides the other-drivers block.
            LinearLayout mOthersInsuredContainer = (LinearLayout) mFullCardView.findViewById(R.id.linear_CardComp_container_3);
            mOthersInsuredContainer.setVisibility(View.GONE);
        }

        if(insuredDriversCursor!=null){
            insuredDriversCursor.close();
        }
        // The company block is built as the company name, then the address split into two lines
        // when possible.
        StringBuilder stringBuilderCompAddress = new StringBuilder();
        if(idCard.get(IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_ADDRESS.name()) !=null && !idCard.get(IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_ADDRESS.name()).isEmpty()){
            String companyAddress = idCard.get(IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_ADDRESS.name());
            int indexNewLine = 0;
            try {
                // The search is for the two-character text backslash followed by n, not a real
                // line break. When it is absent, indexOf returns -1 and substring(0, -1) throws;
                // the exception is caught, so the fallback below applies.
                indexNewLine = companyAddress.indexOf("\\n");
                Log.d(TAG, "Index new line is " + indexNewLine);
                String address1 = companyAddress.substring(0, indexNewLine);
                // The second part starts three characters after the match, skipping the
                // two-character marker and the character after it; for L1\n L2 this gives L1 and
                // L2.
                String address2 = companyAddress.substring(indexNewLine + 3, companyAddress.length());
                Log.d(TAG, "New stringds are "+ address1+ " " + address2);
                stringBuilderCompAddress.append(idCard.get(IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAME.name()))
                        .append("\n").append(address1).append("\n").append(address2);
            }catch (IndexOutOfBoundsException e){
                Log.d(TAG, "Array out of bound exception");
            }

            // Fall back to the unsplit address when no separator was found
            if(indexNewLine<=0){
                stringBuilderCompAddress.append(idCard.get(IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAME.name()))
                .append("\n").append(idCard.get(IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_ADDRESS.name()));
            }
            mCompAddressValue.setText(stringBuilderCompAddress.toString());
        }else if(idCard.get(IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAME.name()) !=null && !idCard.get(IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAME.name()).isEmpty()){
            mCompAddressValue.setText(idCard.get(IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAME.name()));
        }

        mCompanyName.setText(idCard.get(IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAME.name()));

        // An empty or missing NAIC value hides its whole row.
        if (idCard.get(IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAIC.name())!=null && !idCard.get(IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAIC.name()).isEmpty())
        {
            mCompanyNaicNo.setText(idCard.get(IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAIC.name()));
        }else{
            LinearLayout mCompanyNumberContainer = (LinearLayout) mFullCardView.findViewById(R.id.linear_CardTop_container_1);
            mCompanyNumberContainer.setVisibility(View.GONE);
        }
        mIdCardBannerText.setText(idCard.get(IdCardDetails.IDCARDDETAILSENUM.ID_CARD_HEADER.name()));
        // The policy number comes from the Datastore, not from the stored card rows.
        mPolicyNoValue.setText(mDatastore.getRewardsPolicyNum());
        // Dates that fail to parse are shown as empty text.
        String effectiveDate = convertDate(idCard.get(IdCardDetails.IDCARDDETAILSENUM.POLICY_EFFECTIVE_DATE.name()));
        String expirationDate =  convertDate(idCard.get(IdCardDetails.IDCARDDETAILSENUM.POLICY_EXPIRATION_DATE.name()));
        mEffectiveDateValue.setText(effectiveDate);
        mExpiratrionDateValue.setText(expirationDate);

    }


    /**
     * Bus callback for the update check started by CheckUpdatesAsync. optString yields an empty
     * string for a missing result, and parseBoolean treats that as false, so only an explicit true
     * opens the confirmation dialog.
     */
    @Subscribe
    public void onIdCardSyncResult(IdCardSyncUpdate result)
    {
        Log.d(TAG, "onIdCardSyncResult");
        if (result.data != null)
        {
            String ressultIdCardUpdate = result.data
                    .optString("result");
            Log.d(TAG,
                    "onIdCardSyncResult ressultIdCardUpdate "
                            + ressultIdCardUpdate);
            if (Boolean.parseBoolean(ressultIdCardUpdate))
            {

                new AlertDialog.Builder(new ContextThemeWrapper(this,
                        R.style.Theme_DirectDrive_Dialog))
                        .setTitle(R.string.confirm)
                        .setMessage(R.string.id_card_confirmation)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                        // Confirming discards the old state in order: image files
                                        // on disk, the stacked views, the three visible areas and
                                        // both stacks, then a fresh details request. Clearing the
                                        // stacks keeps stale ViewWithPosition entries away from
                                        // double tap and flings. The new render writes files from
                                        // index 0 again.
                                        removeAllImages();
                                        mFrameLayout.removeAllViews();
                                        if (selectedIdCard.getVisibility() == View.VISIBLE)
                                        {
                                            Log.d(TAG,
                                                    "Setting selectedIdCard's Visibility == View.GONE");
                                            selectedIdCard
                                                    .setVisibility(View.GONE);
                                        }
                                        if (mFrameLayout.getVisibility() == View.VISIBLE)
                                        {
                                            Log.d(TAG,
                                                    "Setting FrameLayout's Visibility == View.GONE");
                                            mFrameLayout
                                                    .setVisibility(View.GONE);
                                        }
                                        if (pageIndicator.getVisibility() == View.VISIBLE)
                                        {
                                            Log.d(TAG,
                                                    "Setting pageIndicator's Visibility == View.GONE");
                                            pageIndicator
                                                    .setVisibility(View.GONE);
                                        }
                                        visibleViews.clear();
                                        invisibleViews.clear();
                                        fetchIdCardDetails();

                                    }

                                })
                        .setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener()
                                {
                                    // Declining keeps the cached cards on screen.
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                    }
                                }).show();
            }
        }
        else
        {
            Log.d(TAG, "Excepton received Id card Update");
        }

    }

    /**
     * Deletes the numbered card images starting at file 0 and stops at the first index with no
     * file, so a gap leaves any later files in place. Nothing is deleted when file 0 is missing or
     * not writable.
     */
    public static void removeAllImages()
    {
        File f = new File(BASE_PATH + "/" + "CompleteIdCard" + 0 + ".jpg");
        if (f.canWrite() && f.exists() && f.isFile())
        {
            int counter = 0;
            do
            {
                new ImageResource(ImageResource.ImageResourceType.PATH,
                        f.getAbsolutePath());
                f.delete();
                counter++;
                f = new File(BASE_PATH + "/" + "CompleteIdCard" + counter
                        + ".jpg");
            } while (f.exists() && f.isFile());
        }

    }

    /**
     * Holder that pairs an ImageResourceType tag with an untyped value; both are plain read/write
     * properties.
     */
    static class ImageResource
    {
        private ImageResourceType imageResourceType;

        private Object value;

        public ImageResource()
        {
        }

        public ImageResource(ImageResourceType imageResourceType, Object value)
        {
            this.imageResourceType = imageResourceType;
            this.value = value;
        }

        public ImageResourceType getImageResourceType()
        {
            return imageResourceType;
        }

        public void setImageResourceType(ImageResourceType imageResourceType)
        {
            this.imageResourceType = imageResourceType;
        }

        public Object getValue()
        {
            return value;
        }

        public void setValue(Object value)
        {
            this.value = value;
        }

        enum ImageResourceType
        {
            PATH, RESOURCE, BITMAP
        };

    }

    /**
     * Shows the rendered cards in one of two modes. A single image goes straight into the zoomable
     * single view, with the stack hidden and its touch handling removed. Two or more images become
     * ImageViews added to the frame in list order, so the last one is drawn on top and also ends
     * up on top of visibleViews. An empty list shows neither mode but still hides the loading
     * overlay. width and height are the frame's measured size in pixels.
     */
    private void showIdCards(List<Uri> uris, int width, int height)
    {
        Log.d("TAG", " width of screen " + width + " height " + height);
        // At most three cards are visibly offset; the gaps are in dp and are converted to pixels
        // below.
        int displayStackSize = 3;
        int xGap = 20;
        int yGap = 10;
        int initialXcoordinate = 0;
        int initialYcoordinate = 0;
        idCardCount = uris.size();

        if (idCardCount == 1)
        {

            selectedIdCard.setImageURI(uris.get(0));
            selectedIdCard
                    .setScaleType(ImageView.ScaleType.FIT_CENTER);
            selectedIdCard.setZoom(1);
            selectedIdCard.setVisibility(View.VISIBLE);
            mFrameLayout.setOnTouchListener(null);
            pageIndicator.setVisibility(View.GONE);
            mFrameLayout.setVisibility(View.GONE);

        }
        else if (idCardCount > 1)
        {
            for (int index = 0; index < uris.size(); index++)
            {

                Uri uri = uris.get(index);

                ImageView mImage = new ImageView(this);

                mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mImage.setPadding(5, 5, 5, 5);
                mImage.setImageURI(uri);

                float imageX, imageY;

                // With two or three cards, each one is shifted by its index times the gap; for
                // three cards the offsets are 0/0, 20/10 and 40/20 dp.
                if (idCardCount == 2)
                {
                    imageX = initialXcoordinate
                            + (uris.indexOf(uri) * xGap);
                    imageY = initialYcoordinate
                            + (uris.indexOf(uri) * yGap);

                }
                else if (idCardCount == displayStackSize)
                {
                    imageX = initialXcoordinate
                            + (uris.indexOf(uri) * xGap);
                    imageY = initialYcoordinate
                            + (uris.indexOf(uri) * yGap);
                }
                else if (uris.indexOf(uri) > (idCardCount - displayStackSize))
                {
                    // With more than three cards, only indices above count minus three are
                    // shifted, by their distance from that index. For five cards, indices 3 and 4
                    // sit at 20/10 and 40/20 dp, while indices 0 to 2 lie unshifted underneath at
                    // 0/0.
                    imageX = initialXcoordinate
                            + ((uris.indexOf(uri) - (idCardCount - displayStackSize)) * xGap);
                    imageY = initialYcoordinate
                            + ((uris.indexOf(uri) - (idCardCount - displayStackSize)) * yGap);
                }
                else
                {
                    imageX = initialXcoordinate;
                    imageY = initialYcoordinate;
                }
                // Each card is shrunk by the largest offset in use so the top card still fits: 40
                // dp in width and 20 dp in height for three or more cards, 20 dp and 10 dp for
                // two.
                int widthToReduce = idCardCount >= displayStackSize ? (2 * xGap)
                        : Math.max(0, idCardCount - 1) * xGap;
                int heightToReduce = idCardCount >= displayStackSize ? (2 * yGap)
                        : Math.max(0, idCardCount - 1) * yGap;

                // layoutParameters is one shared object, so every card receives the same size, and
                // these values are the same on every iteration.
                layoutParameters.width = width
                        - convertDpToPixel(widthToReduce, this);
                layoutParameters.height = height
                        - convertDpToPixel(heightToReduce, this);

                // setX and setY take pixels, so the dp offsets are converted here.
                // ViewWithPosition keeps the dp values, and the fling handler converts them again
                // when a card is restored.
                mImage.setX(convertDpToPixel(imageX, this));
                mImage.setY(convertDpToPixel(imageY, this));
                mImage.setLayoutParams(layoutParameters);

                mImage.setBackgroundResource(R.drawable.idcard_border);
               
                mFrameLayout.addView(mImage, layoutParameters);
                if (mFrameLayout.getVisibility() == View.GONE){
                    mFrameLayout.setVisibility(View.VISIBLE);
                }
                mFrameLayout.setOnTouchListener(mGestureListener);
                visibleViews.add(new ViewWithPosition(mImage, imageX,
                        imageY, uri));
            }
            // The indicator starts at 1 because all cards begin in visibleViews; onFling later
            // shows invisibleViews.size() + 1.
            String text = "1 of " + idCardCount;
            pageIndicator.setText(text);
            if (pageIndicator.getVisibility() == View.GONE)
                pageIndicator.setVisibility(View.VISIBLE);
        }
        AnimationHelper.fadeOut(mLoadingOverlay, this);

    }

    /**
     * Scales dp by densityDpi / 160 and truncates toward zero: 20 dp at 480 dpi gives 60 px, and
     * 2.5 dp at 240 dpi gives 3 px, from 3.75.
     */
    public static int convertDpToPixel(float dp, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Touches that reach the activity rather than the frame go to the same detector, so flings
     * there also page the stack; with no listener, as on the unsupported path, default handling
     * applies.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mGestureListener == null)
            return super.onTouchEvent(event);
        return mGestureListener.getDetector().onTouchEvent(event);
    }

    @Override
    public void onBackPressed()
    {
        // When a stack exists, back first leaves the full-screen single card and returns to the
        // stack. With a single card, visibleViews is empty, so back leaves the activity.
        if (selectedIdCard.getVisibility() == View.VISIBLE
                && !visibleViews.empty())
        {
            selectedIdCard.setVisibility(View.GONE);
            mFrameLayout.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.VISIBLE);
            mFrameLayout.setOnTouchListener(mGestureListener);
        }
        else
            super.onBackPressed();
    }

    // ////////////////////////////////
    // ///////CLASSES/////////////////
    // ////////////////////////////////
    class ViewWithPosition
    {
        /**
         * A stacked card with its offset in dp, not pixels, and the Uri that a double tap opens
         * full-screen.
         */
        View view;
        float x;
        float y;
        Uri uri;

        public ViewWithPosition(View view, float x, float y, Uri uri)
        {
            this.view = view;
            this.x = x;
            this.y = y;
            this.uri = uri;
        }

    }

    /**
     * Drives the card stack from gestures. It acts as the frame's touch listener, forwarding every
     * event to its GestureDetector, and as that detector's callback. A right fling animates the
     * top visible card out and parks it in invisibleViews. A left fling slides the most recently
     * removed card back, and a double tap opens the top card full-screen. A right fling needs at
     * least two visible cards, so flings alone cannot empty visibleViews, which onDoubleTap reads
     * with peek.
     */
    class IdCardGestureListener extends GestureDetector.SimpleOnGestureListener implements
            View.OnTouchListener
    {
        /**
         * The minimum swipe starts as a tenth of the screen width from FriendshipHelper and is
         * then passed through convertDpToPixel, so it grows with screen density.
         */
        int swipeDistance = (int) (0.1 * FriendshipHelper
                .getWidthScreen(IdCardViewPagerExampleActivity.this));
        private final int SWIPE_MIN_DISTANCE = convertDpToPixel(swipeDistance,
                IdCardViewPagerExampleActivity.this);
        /**
         * A fling whose vertical travel exceeds 250 dp, converted to pixels, is ignored; a fling
         * must also exceed 100 dp per second horizontally, converted the same way, to count.
         */
        private final int SWIPE_MAX_OFFSET_PATH = convertDpToPixel(250f,
                IdCardViewPagerExampleActivity.this);
        private final int SWIPE_THRESHOLD_VELOCITY = convertDpToPixel(100f,
                IdCardViewPagerExampleActivity.this);

        /**
         * Card moved by the most recent fling; both animation end listeners read it.
         */
        ViewWithPosition currentView = null;
        int totalWidth = 0;
        Animation mIdCardMoveIn;
        Animation mIdCardMoveOut;

        Context context;
        GestureDetector gDetector;

        public IdCardGestureListener()
        {
        }

        public IdCardGestureListener(Context context)
        {
            this.context = context;
        }

        public IdCardGestureListener(Context context, GestureDetector gDetector)
        {

            // A null detector is replaced by one built on this listener, which happens when
            // onCreate passes the unassigned mDetector.
            if (gDetector == null)
                gDetector = new GestureDetector(context, this);

            this.context = context;
            this.gDetector = gDetector;
            Display display = getWindowManager().getDefaultDisplay();
            // totalWidth is the display width passed through convertDpToPixel; the move-out end
            // listener converts it once more to place the card.
            totalWidth = convertDpToPixel(display.getWidth(),
                    IdCardViewPagerExampleActivity.this);

            // Slides a card in from one parent width to the right back to its place, over 300 ms
            // and accelerating.
            mIdCardMoveIn = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);

            mIdCardMoveIn.setDuration(300);
            mIdCardMoveIn.setFillAfter(true);
            AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
            mIdCardMoveIn.setInterpolator(accelerateInterpolator);
            mIdCardMoveIn.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if (currentView != null)
                    {
                        // Clearing the animation after it ends drops the fill-after state, leaving
                        // the card at the x set when the fling started.
                        currentView.view.setAnimation(null);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });

            // Mirror of the move-in animation: from the card's place to one parent width to the
            // right.
            mIdCardMoveOut = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);

            mIdCardMoveOut.setDuration(300);
            mIdCardMoveOut.setFillAfter(true);
            mIdCardMoveOut.setInterpolator(accelerateInterpolator);
            mIdCardMoveOut.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if (currentView != null)
                    {
                        // Fill-after is cleared next, so the card is first moved to an x derived
                        // from totalWidth; otherwise it would reappear at its stack position.
                        currentView.view.setX(convertDpToPixel(
                                (totalWidth), IdCardViewPagerExampleActivity.this));
                        currentView.view.setAnimation(null);
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });

        }

        // event when double tap occurs
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            Log.d("TAG", "onDoubleTap()");
            // Opens the top visible card in the zoomable view at zoom 1 and hides the stack. The
            // frame's touch listener is removed so taps go to the single view, and onBackPressed
            // restores the stack.
            ViewWithPosition topIdCard = visibleViews.peek();

            selectedIdCard.setImageURI(topIdCard.uri);
            selectedIdCard
                    .setScaleType(ImageView.ScaleType.FIT_CENTER);
            selectedIdCard.setZoom(1);
            selectedIdCard.setVisibility(View.VISIBLE);
            mFrameLayout.setOnTouchListener(null);
            pageIndicator.setVisibility(View.GONE);
            mFrameLayout.setVisibility(View.GONE);
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return true;
        }

        // event when single tap occurs
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent event)
        {
            Log.d("TAG", "onDown: " + event.toString());
            // Returning true from onDown keeps the rest of the gesture coming to the frame;
            // without it the detector would not see the move and up events that flings and double
            // taps need.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY)
        {
            // Mostly vertical swipes are dropped before any stack change or indicator update.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFFSET_PATH)
                return false;
            // A leftward swipe restores the last flung-out card; with invisibleViews empty,
            // nothing moves.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
            {
                currentView = !invisibleViews.empty() ? invisibleViews.pop()
                        : null;

                if (currentView != null)
                {
                    currentView.view.startAnimation(mIdCardMoveIn);
                    // The x is reset to the card's converted stack offset while the move-in
                    // animation plays relative to it.
                    currentView.view.setX(convertDpToPixel(currentView.x,
                            IdCardViewPagerExampleActivity.this));
                    visibleViews.add(currentView);
                }
            }
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
                    && visibleViews.size() > 1)
            {
                // A rightward swipe removes the top visible card only while at least two remain,
                // so the last card cannot be flung away.
                currentView = !visibleViews.empty() ? visibleViews.pop() : null;
                if (currentView != null)
                {
                    currentView.view.startAnimation(mIdCardMoveOut);
                    invisibleViews.add(currentView);

                }
            }
            // The indicator counts removed cards plus one: with four cards and two flung out, it
            // reads 3 of 4.
            if (pageIndicator != null)
                pageIndicator.setText(invisibleViews.size() + 1 + " of "
                        + idCardCount);
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Every touch on the frame goes to the detector, and its result decides whether the
            // frame consumes the event.
            return gDetector.onTouchEvent(event);
        }

        public GestureDetector getDetector()
        {
            return gDetector;
        }
    }

    /**
     * Background check for newer card data. It counts the stored policy rows and starts the
     * service with the stored sync time when the Datastore holds a non-zero sync time and more
     * than one row exists. The reply reaches onIdCardSyncResult on the bus. setContext must be
     * called before execute, because doInBackground uses the context directly.
     */
    private class CheckUpdatesAsync extends AsyncTask<Void, Void, Void>
    {
        private Context context;
        @SuppressWarnings("unused")
        private Map<String, Object> data;
        private int layoutToInflate;

        public CheckUpdatesAsync setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public CheckUpdatesAsync setLayoutToInflate(int layoutToInflate)
        {
            this.layoutToInflate = layoutToInflate;
            return this;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            Cursor fetchIdCardCusrsor = context
                    .getContentResolver()
                    .query(DFContentProvider
                            .getUri("IdCardPolicyDetails"),
                            (String[]) null, null, null, null);
            // The count includes the sync-time row that saveToDatabase writes alongside the policy
            // fields.
            int countIdCard = fetchIdCardCusrsor.getCount();
            fetchIdCardCusrsor.close();
            if (mDatastore.getIdCardsSyncTime().longValue() != 0L
                    && countIdCard > 1)
            {
                Intent intent = new Intent(context, ApiService.class);
                // The request code is passed as given, together with the stored sync time under
                // its own extra.
                intent.putExtra(
                        "com.fenneria.android.sdk.ApiService.EXTRA.REQUEST",
                        76);
                intent.putExtra(
                        "com.fenneria.android.sdk.ApiService.EXTRA_IDCARD_SYNC_TIME",
                        mDatastore.getIdCardsSyncTime());
                context.startService(intent);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result)
        {
        }
    }

    /**
     * Renders the card images off the main thread and shows them afterward. doInBackground calls
     * getBitmapFromLayout, which reads the tables, so the task must start after saveToDatabase has
     * written them. onPostExecute runs on the main thread, where the frame and the other views can
     * be touched. setContext and setLayoutToInflate must be called before execute.
     */
    private class LayoutBitmapAsync extends AsyncTask<Void, Void, List<Uri>>
    {
        private Context context;
        @SuppressWarnings("unused")
        private Map<String, Object> data;
        private int layoutToInflate;

        public LayoutBitmapAsync setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public LayoutBitmapAsync setLayoutToInflate(int layoutToInflate)
        {
            this.layoutToInflate = layoutToInflate;
            return this;
        }

        @Override
        protected List<Uri> doInBackground(Void... params)
        {
            List<Uri> uris = getBitmapFromLayout(context, layoutToInflate);
            return uris;
        }

        @Override
        protected void onPostExecute(final List<Uri> result)
        {
            // Uses the frame's last measured size as the card area, the same source the cached
            // path in onCreate uses.
            int width = mFrameLayout.getMeasuredWidth();
            int height = mFrameLayout.getMeasuredHeight();
            showIdCards(result, width, height);
        }
    }

}
