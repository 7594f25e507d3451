/*
 * Runs a chat screen that talks to a chatbot server over HTTP: a user message, whether spoken,
 * typed, or sent by tapping a button, flight card or booking, is wrapped in a JSON body and posted
 * on a background task to the URL from the chatbotUrl string resource. The body holds a message, a
 * sender userid built from the stored device id and email, and metadata with the access token.
 * Replies come back as a JSON array whose objects may carry text, custom, attachment and buttons,
 * and they are appended both to chatsModelArrayList, which is saved as JSON in the default
 * preferences, and to DiscussArrayAdapter, which draws the list. The adapter turns server texts
 * holding certain JSON markers into flight lists or booking tables, or into jumps to other
 * screens, at the moment their rows are drawn. onCreate restores the saved conversation and then
 * sends help or /init to start the exchange, and the conversation is written back when the screen
 * pauses, goes back or is closed.
 */
package com.raldavex.sutitravel.chatbot;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.raldavex.sutitravel.Application;
import com.raldavex.sutitravel.MyTrips;
import com.raldavex.sutitravel.PassengerDetails;
import com.raldavex.sutitravel.R;
import com.raldavex.sutitravel.travelnew.ActivityDashboard;
import com.raldavex.sutitravel.travelnew.LoginView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatbotVoice extends AppCompatActivity {
    /**
     * Name of the private preferences file that onCreate opens into sharedPreferences and editor;
     * the chat history itself is kept in the default preferences, under chatList and chatsList,
     * not in this file.
     */
    public static final String MyPREFERENCES = "chatPrefs" ;

    /**
     * Request body for the next call. Each activity-level send path replaces it just before
     * starting SendMessageTask or SendUserMessageTask, and those tasks read it on their background
     * thread, so it has to be fully built before execute is called.
     */
    JSONObject _sendingJson ;
    private EditText editText1;
    private ProgressDialog pdia;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    String tripType,_fromCountry,_toCountry,classType,deptDate,returnDate,adults,children,infant,entityString="",fromAirportCode,toAirportCode;
    /**
     * Draws the chat rows; what it shows is its own comments list, while chatsModelArrayList is
     * what gets saved and restored.
     */
    private DiscussArrayAdapter adapter;
    private ListView lv ;
    /**
     * The conversation as savable records. showChatsIfAvailable may replace it with the restored
     * list, and the reply handlers of all three send tasks append to it.
     */
    ArrayList<ChatsModel> chatsModelArrayList ;
    /**
     * Static and assigned in onCreate; getRandomInteger is the method that reads it.
     */
    private static Random random;
    ImageView crossIconIV,voiceSendIcon;
    /**
     * Request code handed to startActivityForResult for speech input and matched again in
     * onActivityResult.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * 0 makes the next tap on voiceSendIcon start speech input, 1 makes it send the typed text;
     * the text watcher on editText1 is what switches between them.
     */
    int voiceSendMode =0;
    SharedPreferences pref;
    String url;


    /**
     * File name, without extension, for downloaded attachments. It keeps this default until a
     * booking row is tapped, so an attachment that arrives before then is saved as 123456.pdf in
     * the downloads folder.
     */
    String pnr="123456";
    /**
     * Request code passed with the storage permission prompt in onCreate.
     */
    int PERMISSION_ALL = 1;
    // Storage Permissions
    String[] PERMISSIONS = {
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE
    };
    /**
     * Two-argument onCreate: when an email is stored it wipes every key of the default
     * preferences, which includes the chatList and chatsList entries holding the saved
     * conversation. When no email key exists, getString hands back the default literal, the
     * comparison finds it equal and nothing is cleared.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        SharedPreferences pref = getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);

        /* get the email of the logged-in user */

        String email = pref.getString("email", "");

        if (email != "") {

            /* clear the default preferences of the app */

            SharedPreferences preferencessave = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editorsave = preferencessave.edit();
            editorsave.clear();
            // commit writes synchronously, so the clearing has reached storage before this method
            // returns.
            editorsave.commit();

        }
    }

    /* method to check if app have storage permission or not */

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below Android 6.0, or with a null context or array, it returns true without checking,
        // since runtime grants only exist from API 23. Otherwise it stops at the first permission
        // not granted and returns false; an empty array passes the loop and yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /* Sets up the chat screen, restores the saved conversation and sends the opening message to the server. */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss);
        // Every send task posts to this URL, so it has to be set before the first send, which
        // onCreate itself starts at its end.
        url = getString(R.string.chatbotUrl);
        Window window = this.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Drawing the system bar backgrounds must be on and translucency off for setStatusBarColor
        // to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarktab));
        // ADJUST_RESIZE shrinks the layout when the keyboard opens, so the input row stays visible
        // above it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Store the Device UID Here
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The id is kept under deviceid in MyPrefs because every send path reads it back from
        // there to build the sender userid, for example deviceid abc gives userid abc_android_
        // followed by the email when one is used.
        SharedPreferences preferences1 = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences1.edit();
        editor.putString("deviceid", android_id);
        editor.commit();

        // Set Action BAr Properties
        ActionBar bar;
        // getSupportActionBar returns null when the theme supplies no action bar, so the calls
        // below depend on the theme providing one.
        bar = getSupportActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.profilebackground));
        // The custom title view takes the place of the default title, which is hidden below; the
        // home-as-up arrow enabled here is handled in onOptionsItemSelected.
        View customNav = getLayoutInflater().inflate(R.layout.actionbar_titletext_layout, null );
        ActionBar.LayoutParams layoutParms = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        TextView title = customNav.findViewById(R.id.actionbar_textview);
        title.setText("Chatbot");
        bar.setCustomView(customNav,layoutParms);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setIcon(R.color.transparent);
        bar.setHomeButtonEnabled(true);

        /* check if app have storage permission or not */

        boolean hasPermissions = hasPermissions(this, PERMISSIONS);
        // The request is asynchronous and its result is not handled in this class; onCreate
        // carries straight on whether or not the user grants it.
        if (!hasPermissions) {
            ActivityCompat.requestPermissions(this,PERMISSIONS,PERMISSION_ALL);
        }

        // initialising the views, adapter & preferences
        random = new Random();
        chatsModelArrayList = new ArrayList<>();

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        lv = (ListView) findViewById(R.id.listView1);
        // The adapter receives the application context, which is why navigateToMyTrips adds
        // FLAG_ACTIVITY_NEW_TASK when it starts activities through that context.
        adapter = new DiscussArrayAdapter(getApplicationContext(), R.layout.listitem_discuss);
        lv.setAdapter(adapter);
        // Removing the divider and its height lets consecutive bubbles and button rows sit flush
        // against each other.
        lv.setDivider(null);
        lv.setDividerHeight(0);

        crossIconIV = (ImageView) findViewById(R.id.crossIconIV);
        voiceSendIcon = (ImageView) findViewById(R.id.voiceSendIcon);

        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // this.editor targets the chatPrefs file; the local editor earlier in onCreate was for
        // MyPrefs and is a different object.
        this.editor = sharedPreferences.edit();

        // Closing through the cross saves the conversation under chatList, the key onCreate
        // restores from, when an email is stored, then finishes the screen.
        crossIconIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* save the chat history of a logged-in user before closing */
                SharedPreferences pref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                String email = pref.getString("email", "");
                if (email != "") {
                    Gson gson = new Gson();
                    // Gson turns the whole list into one JSON array string, one object per
                    // ChatsModel, which onCreate later parses back with a TypeToken.
                    String json = gson.toJson(chatsModelArrayList);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ChatbotVoice.this);
                    SharedPreferences.Editor editor1 = preferences.edit();
                    editor1.putString("chatList", json);
                    editor1.commit();
                }
                finish();
            }
        });



        /* voiceSendIcon starts speech input or sends the typed message */

        voiceSendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /* voiceSendMode 0: speech input, voiceSendMode 1: send the typed text */

                if (voiceSendMode == 0) {
                    // speechToTextFunctionality returns at once; the recognised words arrive later
                    // in onActivityResult, which puts them into the input field rather than
                    // sending them.
                    speechToTextFunctionality();
                    editText1.setHint("I am listening...");

                } else {
                    // Mode 1 builds the request body from the typed text; the same text is read
                    // again further down for the local record and the bubble, so the field must
                    // not be cleared before those steps.
                    _sendingJson = new JSONObject();
                    JSONObject senderJson = new JSONObject();
                    JSONObject metadataJson = new JSONObject();
                    SharedPreferences pref = getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE);
                    String token = pref.getString("token", "");
                    SharedPreferences pref1 = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    String email = pref1.getString("email", "");
                    String deviceid = pref1.getString("deviceid", "");
                    try {
                        if (email != null && email.length() > 4) {
                            senderJson.put("userid", deviceid + "_android_" + email);
                        } else {
                            senderJson.put("userid", deviceid + "_android_");
                        }
                        metadataJson.put("access_token", token);
                        _sendingJson.put("message", editText1.getText().toString());
                        _sendingJson.put("sender", senderJson);
                        _sendingJson.put("metadata", metadataJson);
                        // execute only queues the request; the reply is handled later in
                        // SendUserMessageTask.onPostExecute, after the user line below is already
                        // recorded and shown.
                        new SendUserMessageTask().execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The user's line is recorded as a text entry from user, not marked latest,
                    // and the list is saved under chatsList before the bubble is added on the
                    // right, since left is false.
                    chatsModelArrayList.add(new ChatsModel(editText1.getText().toString(), "user", "text", "", "", false, "no"));
                    saveArrayList(chatsModelArrayList, "chatsList");
                    adapter.add(new OneComment(false, editText1.getText().toString(), "text"));

                    // Clearing the input fires the text watcher, which turns the icon back to the
                    // microphone and sets voiceSendMode to 0 again.
                    editText1.setText("");
                    editText1.setHint("Say something...");
                }
            }
        });

        // editText1 is looked up here, after the click listener above was attached; that listener
        // reads it only when tapped, by which time it has been assigned.
        editText1 = (EditText) findViewById(R.id.editText1);

        /* send the message on the enter key */

        editText1.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {

                /* get email & device id from preference */

                SharedPreferences pref1 = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                String email = pref1.getString("email", "");
                String deviceid = pref1.getString("deviceid", "");

                /* validation for empty message, key code, send key action */

                if((editText1.getText().toString().matches("") && editText1.getText().toString().length() <= 0) || event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER)
                    return false;
                // Reaching this point means Enter went down with non-empty text; any other key,
                // the key-up event, or an empty field returned false above so the EditText handled
                // the key itself.
                SharedPreferences pref = getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE);
                String token = pref.getString("token", "");
                _sendingJson = new JSONObject();
                JSONObject senderJson = new JSONObject();
                JSONObject metadataJson = new JSONObject();
                try {
                    // Unlike the other send paths, the email is appended without a length check,
                    // so an empty email gives a userid ending in _android_.
                    senderJson.put("userid", deviceid + "_android_" + email);
                    metadataJson.put("access_token", token);
                    _sendingJson.put("message", editText1.getText().toString());
                    _sendingJson.put("sender", senderJson);
                    _sendingJson.put("metadata", metadataJson);
                    new SendUserMessageTask().execute();
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                chatsModelArrayList.add(new ChatsModel(editText1.getText().toString(), "user","text","","",false, "no"));
                saveArrayList(chatsModelArrayList,"chatsList");
                adapter.add(new OneComment(false, editText1.getText().toString(), "text"));
                // A blank ButtonsDataModel is queued after the user line here, while the
                // voiceSendIcon path queues none.
                adapter.addButtonsObject(new ButtonsDataModel("",""));
                editText1.setText("");
                // Returning true consumes the Enter key, so no newline is inserted into the field.
                return true;
            }
        });

        /* Edit text change listener */

        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                /* show the send icon while there is text, otherwise the voice icon */

                if (editText1.getText().toString().length() > 0 && !editText1.getText().toString().matches("")){
                    Drawable d = getResources().getDrawable(R.drawable.send_chat);
                    voiceSendIcon.setImageDrawable(d);
                    editText1.setHint("I am listening...");
                    // voiceSendMode 1 makes the next tap on voiceSendIcon send the text instead of starting
                    // voice input. The else branch resets it to 0.
                    voiceSendMode = 1;
                }else {
                    Drawable d = getResources().getDrawable(R.drawable.voice_black);
                    voiceSendIcon.setImageDrawable(d);

                    voiceSendMode = 0;
                    editText1.setHint("Say something...");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Restores the conversation saved under chatList. An absent key gives an empty string,
        // which Gson parses to null, so savedChats is null on a first visit and the /init branch
        // below is taken.
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<ChatsModel>>(){}.getType();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String json = preferences.getString("chatList", "");
        System.out.println("after retrive data " + json);
        _sendingJson = new JSONObject();
        JSONObject senderJson = new JSONObject();
        ArrayList<ChatsModel> savedChats = gson.fromJson(json,type);
        try {
            JSONObject metadataJson =new JSONObject();
            SharedPreferences pref1 = getSharedPreferences(LoginView._preferenceName,Context.MODE_PRIVATE);
            String token=pref1.getString("token","");
            SharedPreferences pref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            String email = pref.getString("email", "");
            String deviceid = pref.getString("deviceid", "");
            // The opening request appends the email only when it is longer than six characters, a
            // stricter limit than the four used by the voiceSendIcon path.
            if (email!=null && email.length()>6){
                senderJson.put("userid", deviceid+"_android_"+email);
            }else {
                senderJson.put("userid", deviceid+"_android_");
            }

            metadataJson.put("access_token",token);
            // With a non-empty restored history the bot is sent help; without one, /init starts a
            // fresh conversation.
            if(savedChats!=null && savedChats.size()>0) {
                // More than ten restored entries: the list is anchored to the bottom so the most
                // recent lines are what show first.
                if (savedChats.size()>10){
                    lv.setStackFromBottom(true);
                }
                // This replaces chatsModelArrayList with the restored list before anything else is
                // appended, so new replies extend the old conversation.
                showChatsIfAvailable(savedChats);
                _sendingJson.put("message","help");
            }else{
                _sendingJson.put("message","/init");
            }

            _sendingJson.put("sender", senderJson);
            _sendingJson.put("metadata",metadataJson);
            hideKeyboard(this);
            // The opening reply goes through SendMessageTask, which differs from
            // SendUserMessageTask in how it picks up custom content and attachments.
            new SendMessageTask().execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Appends a user record holding whatever the input holds at this point and saves it under
        // chatsList; when replayed, showChatsIfAvailable skips user messages of one character or
        // less, so an empty record is not drawn.
        chatsModelArrayList.add(new ChatsModel(editText1.getText().toString(), "user","text","","",false,"no"));
        saveArrayList(chatsModelArrayList,"chatsList");
        editText1.setText("");
    }

    /* blocks the calling thread for five seconds */

    public void sleepForFewSeconds(){
        try{
            // Blocks the calling thread for 5000 ms. navigateToPassengerDetails calls it from
            // getView, so drawing the list pauses that long; an interrupt simply ends the wait
            // early.
            Thread.sleep(5000);
        }catch(InterruptedException e){}
    }

    /* puts the recognised speech into the input field */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // A cancelled recognition or a null intent leaves the input untouched; only the
                // first of the returned alternatives is used.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first result is used. Setting it fires the text watcher, which sets
                    // voiceSendMode to 1, so the next tap sends it.
                    editText1.setText(result.get(0));
                }
                break;
            }
        }
    }

    /* hide the soft keyboard */

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a throwaway View stands in so the call still has a view to take a
        // window token from.
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /* speech to text functionality for the Screen */

    public void speechToTextFunctionality() {
        // Free-form recognition in the device's default locale; the prompt text is shown by
        // whichever recogniser handles the intent.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Hi speak something");
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {

        }
    }

    /* shows the saved messages on the screen */

    public void showChatsIfAvailable(ArrayList<ChatsModel> savedChats){
        // The restored list becomes the live list, so later appends and saves extend it rather
        // than a fresh one.
        chatsModelArrayList = savedChats;

        // count is how many leading entries to redraw. If the seventh from last title is Show
        // Bookings, the last twelve are dropped: 20 entries give 8. Else if the last title is Show
        // Bookings, the last six are dropped: 20 give 14. Otherwise all are drawn. With 9 entries
        // and the first branch taken, count is -3 and the loop draws nothing.
        int count = 0;
       if (chatsModelArrayList.size() >= 7 && chatsModelArrayList.get(chatsModelArrayList.size()-7).getTitle().equalsIgnoreCase("Show Bookings")){
        count = chatsModelArrayList.size()-12;
       }else if (chatsModelArrayList.get(chatsModelArrayList.size()-1).getTitle().equalsIgnoreCase("Show Bookings")){
           count = chatsModelArrayList.size()-6;
       }else{
           count = chatsModelArrayList.size();
       }

        Log.d("TAG", "showChatsIfAvailable:sizeeeee--- "+chatsModelArrayList.get(chatsModelArrayList.size()-1).getTitle() +" = "+ chatsModelArrayList.get(chatsModelArrayList.size()-1).getPayLoad());
        // For each entry a ButtonsDataModel is queued: a blank one for text entries, the payload
        // and title for button entries; entries of another type queue none.
        for(int i=0;i<count;i++){
            ChatsModel chatsModelObj = chatsModelArrayList.get(i);
            if(chatsModelObj.getType().equalsIgnoreCase("text"))
                adapter.addButtonsObject(new ButtonsDataModel("",""));
            else if(chatsModelObj.getType().equalsIgnoreCase("button"))
                adapter.addButtonsObject(new ButtonsDataModel(chatsModelObj.getPayLoad(),chatsModelObj.getTitle()));

            // User entries go on the right and server entries on the left, and each is drawn only
            // when its message is longer than one character.
            if(chatsModelObj.fromWhere.equalsIgnoreCase("user")) {
                if (chatsModelObj.getMessage().length() > 1)
                    adapter.add(new OneComment(false, chatsModelObj.getMessage(), chatsModelObj.getType()));
            }else{
                // goto and payment_info rows act when drawn and show nothing, so they are not redrawn.
                if (chatsModelObj.getMessage().length() > 1 && !chatsModelObj.getMessage().matches("(?s).*(goto|payment_info).*"))
                    adapter.add(new OneComment(true, chatsModelObj.getMessage(), chatsModelObj.getType()));

            }

        }
    }

    /* Action bar's on click method */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; it saves like the cross icon and
        // finishes. The super call still runs afterwards and its result is returned for every
        // item.
        if (item.getItemId() == android.R.id.home){

            /* save the chat history of a logged-in user */

            SharedPreferences pref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            String email = pref.getString("email", "");
            if (email != "") {
                Gson gson = new Gson();
                String json = gson.toJson(chatsModelArrayList);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ChatbotVoice.this);
                SharedPreferences.Editor editor1 = preferences.edit();
                editor1.putString("chatList", json);
                editor1.commit();
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /* sends the selected flight to the chatbot */

    public void selectedFlight(View v, String msg,String searchKey,String index){

        // Called by the flight list cards: msg is the card's prepared message, and searchKey and
        // index travel in metadata next to the access token. The reply is handled by
        // SendUserMessageTask; the View argument is not read.
        _sendingJson = new JSONObject();
        JSONObject senderJson = new JSONObject();
        JSONObject metadataJson = new JSONObject();
        SharedPreferences pref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String email = pref.getString("email", "");
        String deviceid = pref.getString("deviceid", "");
        try {
            SharedPreferences pref3 = getSharedPreferences(LoginView._preferenceName,Context.MODE_PRIVATE);
            String token=pref3.getString("token","");

            if (email!=null && email.length()>6){
                senderJson.put("userid", deviceid+"_android_"+email);
            }else {
                senderJson.put("userid", deviceid+"_android_");
            }


            metadataJson.put("searchKey", searchKey);
            metadataJson.put("index", index);
            metadataJson.put("access_token",token);


            _sendingJson.put("message", msg);
            _sendingJson.put("sender", senderJson);
            _sendingJson.put("metadata",metadataJson);

            new SendUserMessageTask().execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* stores a string value in the default preferences */

    private void setSharedPreferenceValues(String key, String value) {
        // Writes one string into the default preferences with commit; a null key turns into the
        // string null through the concatenation.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key+"", value);
        editor.commit();
    }

    /* async task to get the response for the messages from server */

    public class SendMessageTask extends AsyncTask<Void, Void, String> {
        protected JSONObject _responseJson ;
        protected String _url = "";
        @Override
        protected String doInBackground(Void... params) {

            try{
                // entityString is reset first, so a failed request returns an empty string;
                // onPostExecute then fails to parse it as a JSON array and shows nothing.
                entityString = "";
                HttpClient client = new DefaultHttpClient();
                Log.v("NETWORK CONNECTIVITY ", "URL : "+url+" : "+_url);
                HttpPost post = new HttpPost(url);
                StringEntity entity = new StringEntity("");
                // With no body built, an empty entity is posted instead.
                if (_sendingJson != null) {
                    entity = new StringEntity(_sendingJson.toString());
                    Log.v("NETWORK", "request"+_sendingJson.optString("message"));
                }

                entity.setContentEncoding(HTTP.UTF_8);
                entity.setContentType("application/json");
                post.setEntity(entity);
                // Both the connect timeout and the read timeout are 70000 ms, 70 seconds each, so
                // a stalled server can keep the loading dialog up for more than a minute.
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 70000);
                HttpConnectionParams.setSoTimeout(client.getParams(), 70000);
                HttpResponse response = client.execute(post);

                // The whole response body is read into a string; the HTTP status code is not
                // looked at.
                entityString = EntityUtils.toString(response.getEntity());
                Log.v("NETWORK", "response "+entityString);
            }catch(Exception e){
                e.printStackTrace();
                Log.v("Error", "Error"+e.getMessage());
            }
            return entityString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pdia is shared by all three send tasks: each onPreExecute replaces it with a new
            // dialog and each onPostExecute dismisses whatever it holds at that moment.
            pdia = new ProgressDialog(ChatbotVoice.this);
            pdia.getWindow().setGravity(Gravity.CENTER);
            // Touches outside the dialog do not close it, so the screen waits until the reply is
            // handled.
            pdia.setCanceledOnTouchOutside(false);
            pdia.setMessage("Loading...");
            pdia.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pdia.dismiss();


            // result is entityString, at least an empty string, so this check passes and the JSON
            // parse below decides whether anything is shown.
            if(result!=null) {
                // Clearing every latestone flag first means that, after this reply, only the
                // entries it adds carry true.
                for (int i = 0; i < chatsModelArrayList.size(); i++) {
                    chatsModelArrayList.get(i).setLatestone(false);
                }
                try {
                    // The server answers with a JSON array of message objects, handled one after
                    // another in order.
                    JSONArray resultJsonArray = new JSONArray(result);
                    if (resultJsonArray.length() > 0) {

                        for (int i = 0; i < resultJsonArray.length(); i++) {
                            JSONObject resultJsonObject = resultJsonArray.getJSONObject(i);
                            String text = "";
                            // A missing or JSON-null text becomes an empty string, and the same
                            // holds for custom below.
                            if (resultJsonObject.isNull("text")) {
                                text = "";
                            } else {
                                text = resultJsonObject.getString("text");
                            }

                            String customText = "";
                            if (resultJsonObject.isNull("custom")) {
                                customText = "";
                            } else {
                                customText = resultJsonObject.getString("custom");
                            }

                            System.out.println("SendMessageTask.onPostExecute................" + text + "22");

                            // A text key is recorded, saved under chatsList, drawn on the left
                            // with a blank button slot, then the whole list is also saved under
                            // chatList by save(); a JSON-null text is recorded as an empty string.
                            if (resultJsonObject.has("text")) {
                                chatsModelArrayList.add(new ChatsModel(text, "server", "text", "", "", true, "no"));
                                saveArrayList(chatsModelArrayList, "chatsList");
                                adapter.add(new OneComment(true, text, "text"));
                                adapter.addButtonsObject(new ButtonsDataModel("", ""));
                                save();
                            }


                            // This tests the text's content, not a custom key: only a text
                            // containing the word custom also records and draws customText,
                            // flagged yes.
                            if (text.contains("custom")) {
                                System.out.println("SendMessageTask.onPostExecute....." +
                                        ".tickets..............." + customText);
                                chatsModelArrayList.add(new ChatsModel(customText, "server", "text", "", "", true, "yes"));
                                saveArrayList(chatsModelArrayList, "chatsList");
                                adapter.add(new OneComment(true, customText, "text"));
                                adapter.addButtonsObject(new ButtonsDataModel("", ""));
                                save();
                            }

                            // A text holding "btn" is recorded and shown once, by the "text"
                            // branch above.
                            if (!text.contains("btn") && resultJsonObject.has("attachment")){
                                // The attachment address is downloaded as <pnr>.pdf through the
                                // adapter's DownloadFile task.
                                String url=resultJsonObject.getString("attachment");
                                System.out.println("url............ "+url);
                                adapter.download(url,pnr);
                            }



                            // Each button is queued in the adapter's buttons list, recorded as a
                            // button entry with title and payload, and drawn as a button row; the
                            // last button of the array is recorded with yes, the rest with no. A
                            // missing title becomes empty in the data model, but getString on it
                            // throws and ends processing of this reply.
                            if (resultJsonObject.has("buttons")) {
                                lv.setDividerHeight(0);
                                if (resultJsonObject.has("buttons")) {
                                    JSONArray buttonsArray = resultJsonObject.getJSONArray("buttons");
                                    for (int b = 0; b < buttonsArray.length(); b++) {
                                        JSONObject buttonsObject = buttonsArray.getJSONObject(b);
                                        Log.e("json", b + " = " + buttonsObject.toString());

                                        String btnTitle = "";
                                        if (buttonsObject.isNull("title")) {
                                            btnTitle = "";
                                        } else {
                                            btnTitle = buttonsObject.getString("title");
                                        }

                                        String payload = "";
                                        if (buttonsObject.isNull("payload")) {
                                            payload = "";
                                        } else {
                                            payload = buttonsObject.getString("payload");
                                        }

                                        adapter.addButtonsObject(new ButtonsDataModel(payload, btnTitle));

                                        if (b == buttonsArray.length() - 1) {
                                            chatsModelArrayList.add(new ChatsModel(buttonsObject.getString("title"), "server", "button", payload, btnTitle, true, "yes"));
                                        } else {
                                            chatsModelArrayList.add(new ChatsModel(buttonsObject.getString("title"), "server", "button", payload, btnTitle, true, "no"));
                                        }

                                        adapter.add(new OneComment(true, buttonsObject.getString("title"), "button"));
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /* async task that sends a user message and shows the server's reply */

    public class SendUserMessageTask extends AsyncTask<Void, Void, String> {
        protected JSONObject _responseJson ;
        protected String _url = "";
        @Override
        protected String doInBackground(Void... params) {

            try{
                entityString = "";
                HttpClient client = new DefaultHttpClient();
                Log.v("NETWORK CONNECTIVITY ", "URL : "+url+" : "+_url);
                HttpPost post = new HttpPost(url);
                StringEntity entity = new StringEntity("");
                if (_sendingJson != null) {
                    entity = new StringEntity(_sendingJson.toString());
                    Log.v("NETWORK", "request"+_sendingJson.optString("message"));
                }


                entity.setContentEncoding(HTTP.UTF_8);
                entity.setContentType("application/json");
                post.setEntity(entity);
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 70000);
                HttpConnectionParams.setSoTimeout(client.getParams(), 70000);
                HttpResponse response = client.execute(post);

                entityString = EntityUtils.toString(response.getEntity());
                Log.v("NETWORK", "response "+entityString);

            }catch(Exception e){
                e.printStackTrace();
                Log.v("Error", "Error"+e.getMessage());

            }

            return entityString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdia = new ProgressDialog(ChatbotVoice.this);
            pdia.setCanceledOnTouchOutside(false);
            pdia.getWindow().setGravity(Gravity.CENTER);
            pdia.setMessage("Loading...");
            pdia.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pdia.dismiss();

            if (result != null) {
                System.out.println("SendUserMessageTask.onPostExecute ,,,,,,,,, "+result);

                for(int i=0;i<chatsModelArrayList.size();i++){
                    chatsModelArrayList.get(i).setLatestone(false);
                }
                try {
                    // Same parse as SendMessageTask; the difference lies in the custom and
                    // attachment branches below.
                    JSONArray resultJsonArray = new JSONArray(result);
                    if (resultJsonArray.length() > 0) {

                        for (int i = 0; i < resultJsonArray.length(); i++) {
                            JSONObject resultJsonObject = resultJsonArray.getJSONObject(i);


                            String text = "";
                            if (resultJsonObject.isNull("text")) {
                                text = "";
                            } else {
                                text = resultJsonObject.getString("text");
                            }

                            String customText = "";
                            if (resultJsonObject.isNull("custom")) {
                                customText = "";
                            } else {
                                customText = resultJsonObject.getString("custom");
                            }

                            System.out.println("SendMessageTask.onPostExecute.1111111111111111111111111testtttthhhhhhhhhhhhhhhhhh..............." + text);

                            if (resultJsonObject.has("text")) {


                                chatsModelArrayList.add(new ChatsModel(text, "server", "text", "", "", true, "no"));
                                saveArrayList(chatsModelArrayList, "chatsList");
                                adapter.add(new OneComment(true, text, "text"));
                                adapter.addButtonsObject(new ButtonsDataModel("", ""));
                                save();
                            }
                            // Here a custom key is what counts. The list is saved under chatsList
                            // before the custom entry is added, so that key lacks it until the
                            // next saveArrayList, while save() writes the full list under
                            // chatList. No blank button slot is queued for it.
                            if (resultJsonObject.has("custom")) {

                                System.out.println("SendMessageTask.onPostExecute....." +
                                        ".tickets..............." + customText);
                                saveArrayList(chatsModelArrayList, "chatsList");
                                chatsModelArrayList.add(new ChatsModel(customText, "server", "text", "", "", true, "yes"));
                                adapter.add(new OneComment(true, customText, "text"));
                                save();

                            } else if (resultJsonObject.has("attachment")){
                                // An attachment is fetched only when the object has no custom key,
                                // again into <pnr>.pdf.
                                String url=resultJsonObject.getString("attachment");
                                System.out.println("url............ "+url);
                                adapter.download(url,pnr);
                            }



                            if (resultJsonObject.has("buttons")) {
                                lv.setDividerHeight(0);
                                if (resultJsonObject.has("buttons")) {
                                    JSONArray buttonsArray = resultJsonObject.getJSONArray("buttons");
                                    for (int b = 0; b < buttonsArray.length(); b++) {
                                        JSONObject buttonsObject = buttonsArray.getJSONObject(b);
                                        Log.e("json", b + " = " + buttonsObject.toString());

                                        String btnTitle = "";
                                        if (buttonsObject.isNull("title")) {
                                            btnTitle = "";
                                        } else {
                                            btnTitle = buttonsObject.getString("title");
                                        }

                                        String payload = "";
                                        if (buttonsObject.isNull("payload")) {
                                            payload = "";
                                        } else {
                                            payload = buttonsObject.getString("payload");
                                        }

                                        adapter.addButtonsObject(new ButtonsDataModel(payload, btnTitle));

                                        if (b == buttonsArray.length() - 1) {
                                            chatsModelArrayList.add(new ChatsModel(buttonsObject.getString("title"), "server", "button", payload, btnTitle, true, "yes"));
                                        } else {
                                            chatsModelArrayList.add(new ChatsModel(buttonsObject.getString("title"), "server", "button", payload, btnTitle, true, "no"));
                                        }
                                        adapter.add(new OneComment(true, buttonsObject.getString("title"), "button"));
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        }
    }

    /**
     * Works in long so maximum minus minimum plus 1 cannot overflow: Integer.MIN_VALUE to
     * Integer.MAX_VALUE gives 2^32. With 1 and 6 the range is 6, range times a double in [0,1)
     * truncates to 0..5, and adding 1 gives 1..6. random is assigned in onCreate, so this depends
     * on onCreate having run.
     */
    private static int getRandomInteger(int minimum, int maximum){
        if(minimum > maximum)
            throw new IllegalArgumentException("Start cannot exceed End.");
        long range = (long)maximum - (long)minimum + 1;
        return (int)((long)(range * random.nextDouble()) + minimum);
    }

    /**
     * Writes the list as JSON under the given key with apply, which returns before the write
     * reaches disk; save() and the lifecycle hooks use commit and the key chatList instead.
     */
    public void saveArrayList(ArrayList<ChatsModel> list, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Reads a JSON array of strings from the default preferences; an absent key gives null. The
     * adapter's own getArrayList with the same name reads ChatsModel lists.
     */
    public ArrayList<String> getArrayList(String key){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = preferences.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /* save the chat history of a logged-in user */

    private void save() {
        // Writes the current list under chatList, the key onCreate restores from, when an email is
        // stored; the reply handlers call it after recording a server line.
        SharedPreferences pref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String email = pref.getString("email", "");
        if (email != "") {
            Gson gson = new Gson();
            String json = gson.toJson(chatsModelArrayList);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ChatbotVoice.this);
            SharedPreferences.Editor editor1 = preferences.edit();
            editor1.putString("chatList", json);
            editor1.commit();
        }
    }

    @Override
    protected void onPause() {
        // Saving in onPause covers leaving the screen by any route, not only the cross, the up
        // arrow or back.
        super.onPause();
        SharedPreferences pref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String email = pref.getString("email", "");
        if (email != "") {
            Gson gson = new Gson();
            String json = gson.toJson(chatsModelArrayList);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ChatbotVoice.this);
            SharedPreferences.Editor editor1 = preferences.edit();
            editor1.putString("chatList", json);
            editor1.commit();
        }
    }


    @Override
    public void onBackPressed() {

        /* get the email of the logged-in user */

        SharedPreferences pref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String email = pref.getString("email", "");

        // The same chatList save as onPause, done before the default back handling closes the
        // screen.
        if (email != "") {

            /* save the chat history */

            Gson gson = new Gson();
            String json = gson.toJson(chatsModelArrayList);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ChatbotVoice.this);
            SharedPreferences.Editor editor1 = preferences.edit();
            editor1.putString("chatList", json);
            editor1.commit();
        }
        super.onBackPressed();
        finish();
    }


    /**
     * Adapter for the chat ListView. It keeps its own comments list for getCount and getItem, plus
     * a buttons list fed by addButtonsObject. Each row is rebuilt from scratch in getView, and
     * rows whose text holds certain JSON markers build flight lists or booking tables, or leave
     * the screen, at the moment they are drawn.
     */
    public class DiscussArrayAdapter extends ArrayAdapter<OneComment> {

        private TextView countryName;
        private List<OneComment> comments = new ArrayList<OneComment>();
        private ArrayList<ButtonsDataModel> buttonsDataModelArrayList = new ArrayList<ButtonsDataModel>();
        /**
         * Container of the row getView is currently building; createTableLayout and
         * navigateToFlightDetails add their views into it, so they place content correctly only
         * when called from inside getView.
         */
        private LinearLayout wrapper;
        /**
         * Inside this adapter, _sendingJson, entityString, pref and the trip fields are the
         * adapter's own fields and hide the activity's fields of the same name. callService,
         * sendButtonMessage and SendAdapterMessageTask therefore read and write the adapter's copies, while
         * replies are recorded in the activity's list that save() persists.
         */
        JSONObject _sendingJson;
        SharedPreferences pref ;
        String entityString ="";
        String tripType,_fromCountry,_toCountry,classType,deptDate,returnDate,adults,children,infant,fromAirportCode,toAirportCode;
        Context context;
        /**
         * add is overridden so that comments, which getCount and getItem read, stays in step with
         * the base list. remove is not overridden and changes only the base list.
         */
        @Override
        public void add(OneComment object) {
            comments.add(object);
            super.add(object);
        }

        public void addButtonsObject(ButtonsDataModel object){
            buttonsDataModelArrayList.add(object);
        }

        public DiscussArrayAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.context=context;
            // pref is the default preferences of the given context, the one
            // setSharedPreferenceValues writes into.
            pref = PreferenceManager.getDefaultSharedPreferences(context);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getCount() {
            // Counts the adapter's own list, which add keeps in step with the base list.
            return this.comments.size();
        }

        @Override
        public OneComment getItem(int index) {

            return this.comments.get(index);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused when the ListView offers one; either way wrapper
            // points at the row's container and is emptied, so nothing from a previous row
            // remains.
            View row = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.listitem_discuss, parent, false);
                wrapper = (LinearLayout)row.findViewById(R.id.wrapper);
            }else{
                wrapper = (LinearLayout)convertView.findViewById(R.id.wrapper);
            }
            wrapper.removeAllViews();

            final OneComment coment = getItem(position);
            // Left text is matched against markers in this order: flightslist, goto, payment_info,
            // mybookings, then plain text. The first marker found anywhere in the string decides,
            // and the string is parsed as JSON; a parse failure is printed and the row stays
            // empty.
            if(coment.type.equalsIgnoreCase("text")) {
                if (coment.left) {
                    // A flightslist reply is parsed and drawn as a scrollable flight list inside
                    // this row.
                    if (coment.comment.contains("flightslist")) {
                        try {
                            JSONObject jobj = new JSONObject(coment.comment);
                            navigateToFlightDetails(jobj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else if(coment.comment.contains("goto")){
                        // goto replies leave the screen as soon as the row is drawn: my trips
                        // opens the dashboard with from 5, login opens LoginView with from 2,
                        // other goto values do nothing. A flight_details_goto object opens the
                        // dashboard with from 2 and the search fields; returnOn and return_date
                        // are added only when returnOn is present.
                        try {
                            JSONObject jobj = new JSONObject(coment.comment);
                            if(jobj.has("goto")) {
                                if (jobj.getString("goto").equalsIgnoreCase("my trips")) {
                                    Intent intent = new Intent(ChatbotVoice.this, ActivityDashboard.class);
                                    intent.putExtra("from", 5);
                                    startActivity(intent);
                                    finish();
                                } else if (jobj.getString("goto").equalsIgnoreCase("login")) {
                                    Intent intent = new Intent(ChatbotVoice.this, LoginView.class);
                                    intent.putExtra("from", 2);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            else if(jobj.has("flight_details_goto")){
                                Intent intent = new Intent(ChatbotVoice.this, ActivityDashboard.class);
                                intent.putExtra("from", 2);
                                intent.putExtra("adults",jobj.getJSONObject("flight_details_goto").getInt("adults"));
                                intent.putExtra("children",jobj.getJSONObject("flight_details_goto").getInt("children"));
                                intent.putExtra("infants",jobj.getJSONObject("flight_details_goto").getInt("infants"));

                                intent.putExtra("origin",jobj.getJSONObject("flight_details_goto").getString("origin"));
                                intent.putExtra("origin_city_name",jobj.getJSONObject("flight_details_goto").getString("origin_city_name"));
                                intent.putExtra("destination",jobj.getJSONObject("flight_details_goto").getString("destination"));
                                intent.putExtra("destination_city_name",jobj.getJSONObject("flight_details_goto").getString("destination_city_name"));
                                intent.putExtra("departOn",jobj.getJSONObject("flight_details_goto").getString("departOn"));
                                intent.putExtra("depart_date",jobj.getJSONObject("flight_details_goto").getString("depart_date"));
                                intent.putExtra("travelClass",jobj.getJSONObject("flight_details_goto").getString("travelClass"));
                                intent.putExtra("tripType",jobj.getJSONObject("flight_details_goto").getString("tripType"));
                                if(jobj.getJSONObject("flight_details_goto").has("returnOn")) {
                                    intent.putExtra("returnOn", jobj.getJSONObject("flight_details_goto").getString("returnOn"));
                                    intent.putExtra("return_date", jobj.getJSONObject("flight_details_goto").getString("return_date"));
                                }
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else if  (coment.comment.contains("payment_info")){
                        // payment_info hands its inner object to navigateToPassengerDetails, which
                        // pauses, then opens either PassengerDetails or LoginView.
                        try {
                            JSONObject jobj = new JSONObject(coment.comment);
                            navigateToPassengerDetails(jobj.getJSONObject("payment_info"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else if (coment.comment.contains("mybookings")) {
                        // mybookings is drawn as a bookings table inside this row.
                        try {
                            JSONObject jobj = new JSONObject(coment.comment);
                            Log.d("test bookings*****+++++", "getView: " + jobj.toString());
                            createTableLayout(jobj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else{

                        // Plain server text is rendered as HTML in black on the white bubble, the
                        // background chosen because left is true.
                        RelativeLayout ll =new RelativeLayout(getContext());
                        ll.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));

                        TextView tv =new TextView(getContext());
                        tv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
                        tv.setText(Html.fromHtml(coment.comment));
                        tv.setTextColor(Color.parseColor("#000000"));
                        tv.setId(200);
                        tv.setBackgroundResource(!coment.left ? R.drawable.custom_bluebg : R.drawable.custom_whitebg);
                        ll.addView(tv);
                        wrapper.addView(ll);

                    }
                }else{
                    // Right-side user text is rendered as HTML in white on the blue bubble.
                    final TextView text = new TextView(getContext());
                    text.setText(Html.fromHtml(coment.comment));
                    text.setBackgroundResource(!coment.left ? R.drawable.custom_bluebg : R.drawable.custom_whitebg);
                    text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    text.setTextColor(Color.parseColor("#FFFFFF"));
                    wrapper.addView(text);
                }
            }else if(coment.type.equalsIgnoreCase("button")){

                // Yes, No, Pay and Cancel, compared ignoring case, get a 250-pixel button in a
                // horizontal wrapper; any other title gets a 600-pixel button in a vertical one.
                // Widths are raw pixels, not density-independent units.
                final Button button = new Button(getContext());
                button.setAllCaps(false);
                button.setTextColor(Color.parseColor("#FFFFFF"));
                button.setText(coment.comment);
                button.setBackgroundResource(R.drawable.button_bg);

                if (coment.comment.equalsIgnoreCase("Yes") || coment.comment.equalsIgnoreCase("No") || coment.comment.equalsIgnoreCase("Pay") || coment.comment.equalsIgnoreCase("Cancel") ) {
                    wrapper.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Negative top and bottom margins of -6 pull consecutive buttons closer
                    // together.
                    lp.setMargins(15, -6, 75, -6);
                    button.setLayoutParams(lp);

                    wrapper.addView(button);
                }else{
                    wrapper.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(600, LinearLayout.LayoutParams.WRAP_CONTENT);

                    lp.setMargins(15, -6, 75, -6);

                    button.setLayoutParams(lp);

                    wrapper.addView(button);
                }

                // A tap sends the title through sendButtonMessage, shows it as a user line, then
                // removes that same comment from the base list: getCount reads comments, which now
                // ends with the new comment, so getItem(getCount()-1) returns it.
                button.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                        sendButtonMessage(coment.comment);
                        adapter.add(new OneComment(false, coment.comment, "text"));
                        adapter.remove(adapter.getItem(getCount()-1));

                    }
                });
            }

            // Server rows align left and user rows right.
            wrapper.setGravity(coment.left ? Gravity.LEFT : Gravity.RIGHT);
            return row;
        }

        /**
         * Reached from getView for a payment_info reply. After a five-second pause it checks
         * LoginView's preferences for a token: without one it opens LoginView with id 3 and
         * finishes; with one it copies the trip into the Application object and opens
         * PassengerDetails.
         */
        private void navigateToPassengerDetails(final JSONObject object){
            sleepForFewSeconds();
            if(getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE).contains("token")){
                try{

                    // trip_type RT maps to travel type 1, SR to 2, anything else to 0.
                    if (object.getString("trip_type").equalsIgnoreCase("RT")){
                        ((Application) getApplication()).setTravelType(1);
                    }else if(object.getString("trip_type").equalsIgnoreCase("SR")){
                        ((Application) getApplication()).setTravelType(2);
                    }else{
                        ((Application) getApplication()).setTravelType(0);
                    }

                    ((Application) getApplication()).setAdults(String.valueOf(object.getInt("Adults")));
                    ((Application) getApplication()).setChildren(String.valueOf(object.getInt("Child")));
                    ((Application) getApplication()).setInfants(String.valueOf(object.getInt("infants")));
                    ((Application) getApplication()).setFromAirportCode(object.getJSONObject("departure_flight_info").getJSONObject("flight_info").getString("departureAirportCode"));
                    ((Application) getApplication()).setToAirportCode(object.getJSONObject("departure_flight_info").getJSONObject("flight_info").getString("arrivalAirportCode"));
                    ((Application) getApplication()).setFromDate(object.getJSONObject("departure_flight_info").getJSONObject("flight_info").getString("departureDate"));
                    ((Application) getApplication()).setDepartureFromTime(object.getJSONObject("departure_flight_info").getJSONObject("flight_info").getString("departureTime"));
                    ((Application) getApplication()).setToDate(object.getJSONObject("departure_flight_info").getJSONObject("flight_info").getString("arrivalDate"));
                    ((Application) getApplication()).setDepartureToTime(object.getJSONObject("departure_flight_info").getJSONObject("flight_info").getString("arrivalTime"));

                    // Return-leg times and dates are read only for RT and SR, so a one-way object
                    // needs no return_flight_info.
                    if (object.getString("trip_type").equalsIgnoreCase("RT")||object.getString("trip_type").equalsIgnoreCase("SR")){
                        ((Application) getApplication()).setReturnFromTime(object.getJSONObject("return_flight_info").getJSONObject("flight_info").getString("departureTime"));
                        ((Application) getApplication()).setReturnToTime(object.getJSONObject("return_flight_info").getJSONObject("flight_info").getString("arrivalTime"));
                        ((Application) getApplication()).setreturnfromdate(object.getJSONObject("return_flight_info").getJSONObject("flight_info").getString("departureDate"));
                        ((Application) getApplication()).setreturntodate(object.getJSONObject("return_flight_info").getJSONObject("flight_info").getString("arrivalDate"));
                    }
                    // A missing field anywhere in this block throws JSONException, which is
                    // printed and leaves the chat open; Application setters already called keep
                    // their new values.
                    Intent passengerDetails = new Intent(ChatbotVoice.this, PassengerDetails.class);
                    // totalFare is passed as sent, so a decimal fare such as 4500.75 keeps its paise.
                    passengerDetails.putExtra("amount", object.getString("totalFare"));
                    // The departure searchKey and index are passed on as searchKeyIndexRefs and
                    // index; for RT and SR the return leg's key and index are added as well.
                    passengerDetails.putExtra("searchKeyIndexRefs", object.getJSONObject("departure_flight_info").getString("searchKey"));
                    passengerDetails.putExtra("index",object.getJSONObject("departure_flight_info").getInt("index"));
                    passengerDetails.putExtra("travelTypeName",object.getJSONObject("departure_flight_info").getString("travel_type"));

                    ((Application) getApplication()).setTravelTypeName(object.getJSONObject("departure_flight_info").getString("travel_type"));

                    passengerDetails.putExtra("id",11);

                    if (object.getString("trip_type").equalsIgnoreCase("RT") || object.getString("trip_type").equalsIgnoreCase("SR")){
                        passengerDetails.putExtra("returnSearchKey", object.getJSONObject("return_flight_info").getString("searchKey"));
                        passengerDetails.putExtra("deptSearchKey", object.getJSONObject("departure_flight_info").getString("searchKey"));
                        passengerDetails.putExtra("deptIndex",object.getJSONObject("departure_flight_info").getInt("index"));
                        passengerDetails.putExtra("returnindex",object.getJSONObject("return_flight_info").getInt("index"));
                        passengerDetails.putExtra("returnTravelTypeName",object.getJSONObject("return_flight_info").getString("travel_type"));
                        passengerDetails.putExtra("deptTravelTypeName",object.getJSONObject("departure_flight_info").getString("travel_type"));
                    }
                    startActivity(passengerDetails);
                    finish();
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Intent intent=new Intent(getApplicationContext(), LoginView.class);
                intent.putExtra("id", 3);
                startActivity(intent);
                finish();
            }
        }

        /**
         * Builds a body with sender but no metadata, so no access token is sent. The userid gets
         * the email only when longer than six characters. After starting SendUserMessageTask it
         * saves chatsList and shows msg as a user line.
         */
        private void buttonCall( String msg){
            _sendingJson = new JSONObject();
            JSONObject senderJson = new JSONObject();
            SharedPreferences pref = getSharedPreferences(LoginView._preferenceName,Context.MODE_PRIVATE);
            String token=pref.getString("token","");
            SharedPreferences pref1 = getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
            String email=pref1.getString("email","");
            String deviceid = pref1.getString("deviceid", "");
            try {
                if (email!=null && email.length()>6){
                    senderJson.put("userid", deviceid+"_android_"+email);
                }else {
                    senderJson.put("userid", deviceid+"_android_");
                }
                _sendingJson.put("message", msg);
                _sendingJson.put("sender", senderJson);
                hideKeyboard(ChatbotVoice.this);
                new SendUserMessageTask().execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            saveArrayList(chatsModelArrayList,"chatsList");
            adapter.add(new OneComment(false, msg, "text"));
        }

        /**
         * Inflates the shared list layout, widens it to the screen and shows only the bookings
         * RecyclerView. Each mybookings entry contributes pnr, dept_dest_cities, dep date, btn and
         * airline_image; a missing key stops the loop, and the five lists can then differ in
         * length for the last row read.
         */
        public void createTableLayout(JSONObject bookingsJson)throws JSONException {

            hideKeyboard(ChatbotVoice.this);

            LayoutInflater inflater = LayoutInflater.from(getContext());

            View view = inflater.inflate(R.layout.activity_airportlist2, null, false);
            LinearLayout example1 = (LinearLayout) view.findViewById(R.id.example1);

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            // Width comes from the display metrics in pixels, so the table spans the whole screen
            // inside the bubble row.
            example1.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));


            ArrayList<String> adppnr = new ArrayList<>();
            ArrayList<String> adpdeparture_destination = new ArrayList<>();
            ArrayList<String> adpdep_date = new ArrayList<>();
            ArrayList<String> adpbtn = new ArrayList<>();
            ArrayList<String> adpairline_image = new ArrayList<>();


            RecyclerView rv_bookings_list = (RecyclerView) view.findViewById(R.id.recyclerView);
            RecyclerView rv_flights_list = (RecyclerView) view.findViewById(R.id.recyclerView1);
            rv_bookings_list.setVisibility(View.VISIBLE);
            rv_flights_list.setVisibility(View.GONE);
            rv_bookings_list.setLayoutManager(new LinearLayoutManager(context.getApplicationContext(), LinearLayoutManager.VERTICAL,false));
            try {
                JSONArray jsonArray = bookingsJson.getJSONArray("mybookings");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject records_obj = jsonArray.getJSONObject(i);
                    System.out.println(jsonArray.getJSONObject(i).toString());
                    adppnr.add(records_obj.getString("pnr"));
                    adpdeparture_destination.add(records_obj.getString("dept_dest_cities"));
                    adpdep_date.add(records_obj.getString("dep date"));
                    adpbtn.add(records_obj.getString("btn"));
                    adpairline_image.add(records_obj.getString("airline_image"));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            rv_bookings_list.setAdapter(new MyBookingsAdapter(context, adppnr, adpdeparture_destination, adpdep_date, adpbtn, adpairline_image));
            wrapper.addView(example1);
        }

        /**
         * Shows one card per booking from parallel lists indexed by position; getItemCount follows
         * adpbtn, so the other lists need to be at least as long.
         */
        private class MyBookingsAdapter extends RecyclerView.Adapter<MyBookingsAdapter.MyViewHolder> {
            Context context;
            ArrayList<String> adppnr;
            ArrayList<String> adpdeparture_destination;
            ArrayList<String> adpdep_date;
            ArrayList<String> adpbtn;
            ArrayList<String> adpairline_image;

            public MyBookingsAdapter(Context context, ArrayList<String> adppnr, ArrayList<String> adpdeparture_destination, ArrayList<String> adpdep_date, ArrayList<String> adpbtn, ArrayList<String> adpairline_image) {
                this.context = context;
                this.adppnr = adppnr;
                this.adpdeparture_destination = adpdeparture_destination;
                this.adpdep_date = adpdep_date;
                this.adpbtn = adpbtn;
                this.adpairline_image = adpairline_image;
            }

            public class MyViewHolder extends RecyclerView.ViewHolder {
                TextView pnr, airlineName, departure_destination, dep_date;
                Button btn;
                ImageView image;
                public MyViewHolder(View v) {
                    super(v);
                    airlineName = (TextView) v.findViewById(R.id.airlineName);
                    departure_destination = (TextView) v.findViewById(R.id.departure_destination);
                    dep_date = (TextView) v.findViewById(R.id.dep_date);
                    btn = (Button) v.findViewById(R.id.btn);

                    image = (ImageView) v.findViewById(R.id.image);

                }
            }

            @Override
            public MyBookingsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.customairportlist, parent, false);
                MyBookingsAdapter.MyViewHolder viewHolder = new MyBookingsAdapter.MyViewHolder(itemView);

                return viewHolder;
            }

            @Override
            public void onBindViewHolder(MyViewHolder holder, final int position) {
                holder.departure_destination.setText(adpdeparture_destination.get(position));
                holder.dep_date.setText(adpdep_date.get(position));
                holder.btn.setText(adpbtn.get(position));

                // Doubled single quotes are stripped from the image address before Picasso loads
                // it; no_logo shows while loading and on failure.
                Picasso.with(context).load(adpairline_image.get(position).replace("''", "")).placeholder(R.drawable.no_logo).error(R.drawable.no_logo).into(holder.image);
                System.out.println("book a flight... "+adpairline_image.get(position));

                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap sends the booking's pnr through callService and remembers it in
                        // the activity's pnr, so an attachment in that reply is saved as
                        // <pnr>.pdf. pnr is set after execute, but the reply is handled later on
                        // the main thread, after this handler has finished.
                        callService(v, adppnr.get(position));
                        pnr = adppnr.get(position);
                        saveArrayList(chatsModelArrayList,"chatsList");
                        // The user line shows the route text, not the pnr that was actually sent.
                        adapter.add(new OneComment(false, adpdeparture_destination.get(position), "text"));


                    }
                });

            }

            @Override
            public int getItemCount() {
                return adpbtn.size();
            }



        }
        /**
         * Builds a full body, with sender and the access token in metadata, into the adapter's own
         * _sendingJson and posts it with SendAdapterMessageTask. The token comes from LoginView's
         * preferences, email and deviceid from MyPrefs; the view is not read.
         */
        public void callService(View view, String msg){
            _sendingJson = new JSONObject();
            JSONObject senderJson = new JSONObject();
            JSONObject metadataJson =new JSONObject();
            SharedPreferences pref = context.getSharedPreferences(LoginView._preferenceName,Context.MODE_PRIVATE);
            String token=pref.getString("token","");
            SharedPreferences pref1 = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            String email = pref1.getString("email", "");
            String deviceid = pref1.getString("deviceid", "");
            try {
                if (email!=null && email.length()>6){
                    senderJson.put("userid", deviceid+"_android_"+email);
                }else {
                    senderJson.put("userid", deviceid+"_android_");
                }
                metadataJson.put("access_token",token);
                _sendingJson.put("message", msg);
                _sendingJson.put("sender", senderJson);
                _sendingJson.put("metadata", metadataJson);
                new SendAdapterMessageTask().execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same body as callService, used for a tapped button's title; the reply is handled by
         * SendAdapterMessageTask.
         */
        public void sendButtonMessage(String msg){

            _sendingJson = new JSONObject();
            JSONObject senderJson = new JSONObject();
            JSONObject metadataJson =new JSONObject();
            SharedPreferences pref1 = context.getSharedPreferences(LoginView._preferenceName,Context.MODE_PRIVATE);
            String token=pref1.getString("token","");
            SharedPreferences pref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            String email = pref.getString("email", "");
            String deviceid = pref.getString("deviceid", "");
            try {
                if (email!=null && email.length()>6){
                    senderJson.put("userid", deviceid+"_android_"+email);
                }else {
                    senderJson.put("userid", deviceid+"_android_");
                }
                metadataJson.put("access_token",token);
                _sendingJson.put("message", msg);
                _sendingJson.put("sender", senderJson);
                _sendingJson.put("metadata", metadataJson);
                new SendAdapterMessageTask().execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**
         * Acts only when the JSON has a goto key, whatever its value: with a stored token it opens
         * MyTrips, otherwise LoginView with id 3, then finishes the chat. FLAG_ACTIVITY_NEW_TASK
         * is needed because context is the application context, which cannot start an activity
         * without it. A non-JSON msg throws.
         */
        public void navigateToMyTrips(String msg)throws JSONException {

            JSONObject jsonObject=new JSONObject(msg);
            if(jsonObject.has("goto")) {
                SharedPreferences preferences2 = context.getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE);
                if (preferences2.contains("token")) {
                    Intent intent=new Intent(context,MyTrips.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    ChatbotVoice.this.finish();
                } else {
                    Intent intent = new Intent(context, LoginView.class);
                    intent.putExtra("id", 3);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    ChatbotVoice.this.finish();
                }
            }
        }

        /**
         * Starts DownloadFile in the background; name becomes the file name before the .pdf
         * extension.
         */
        private void download(String url, String name)
        {
            new DownloadFile().execute(url, name);
        }

        /* downloads a file into the public downloads folder as <name>.pdf */

        private class DownloadFile extends AsyncTask<String, Void, Void> {

            @Override
            protected Void doInBackground(String... strings) {
                // The address and the name arrive as the two varargs given by download, in that
                // order.
                String fileUrl = strings[0];
                String fileName = strings[1];
                File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(downloadsFolder, fileName+".pdf");

                try {
                    String folderPath = downloadsFolder.getCanonicalPath();
                    // The canonical path check keeps the file inside the downloads folder: a name
                    // such as ../x resolves outside it and the download is skipped. An IOException
                    // while resolving paths also skips it.
                    if (!file.getCanonicalPath().startsWith(folderPath + File.separator)) {
                        return null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                try {
                    // A failing createNewFile is only printed; the download is still attempted
                    // into the same file.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileDownloader.downloadFile(fileUrl, file);
                return null;
            }
        }

        /**
         * The adapter's own send task. Through the field shadowing described on the adapter's
         * fields, it posts the adapter's _sendingJson and resets the adapter's entityString, while
         * it uses the activity's url and pdia and appends replies to the activity's
         * chatsModelArrayList.
         */
        public class SendAdapterMessageTask extends AsyncTask<Void, Void, String> {
            protected JSONObject _responseJson ;
            protected String _url = "";
            @Override
            protected String doInBackground(Void... params) {
                try{
                    System.out.println("SendAdapterMessageTask.doInBackground message sending.................");

                    entityString = "";
                    HttpClient client = new DefaultHttpClient();
                    Log.v("NETWORK CONNECTIVITY ", "URL : "+url+" : "+_url);
                    HttpPost post = new HttpPost(url);
                    StringEntity entity = new StringEntity("");
                    if (_sendingJson != null) {
                        entity = new StringEntity(_sendingJson.toString());
                        Log.v("NETWORK", "request"+_sendingJson.optString("message"));
                    }


                    entity.setContentEncoding(HTTP.UTF_8);
                    entity.setContentType("application/json");
                    post.setEntity(entity);
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), 70000);
                    HttpConnectionParams.setSoTimeout(client.getParams(), 70000);
                    HttpResponse response = client.execute(post);

                    entityString = EntityUtils.toString(response.getEntity());
                    Log.v("NETWORK", "response "+entityString);

                }catch(Exception e){
                    e.printStackTrace();
                    Log.v("Error", "Error"+e.getMessage());

                }

                return entityString;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pdia = new ProgressDialog(ChatbotVoice.this);
                pdia.setCanceledOnTouchOutside(false);
                pdia.getWindow().setGravity(Gravity.CENTER);
                pdia.setMessage("Loading...");
                pdia.show();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                pdia.dismiss();
                try {
                    // There is no null check here: a failed request returns the empty
                    // entityString, JSONArray rejects it and the JSONException is printed.
                    JSONArray resultJsonArray = new JSONArray(result);
                    if (resultJsonArray.length() > 0) {

                        for (int i = 0; i < resultJsonArray.length(); i++) {
                            JSONObject resultJsonObject = resultJsonArray.getJSONObject(i);
                            String text = "";
                            if (resultJsonObject.isNull("text")) {
                                text = "";
                            } else {
                                text = resultJsonObject.getString("text");
                            }
                            /* retrieving custom */
                            String customText = "";
                            if (resultJsonObject.isNull("custom")) {
                                customText = "";
                            } else {
                                customText = resultJsonObject.getString("custom");
                            }

                            // A text key takes precedence over the rest of this chain. The list is
                            // saved under chatsList before the entry is added, and save() then
                            // writes the full list under chatList.
                            if (resultJsonObject.has("text")) {
                                saveArrayList(chatsModelArrayList,"chatsList");
                                chatsModelArrayList.add(new ChatsModel(text,"server","text","","",true,"no"));
                                adapter.add(new OneComment(true, text, "text"));
                                adapter.addButtonsObject(new ButtonsDataModel("",""));
                                save();
                            }
                            /* flight details conditions */
                            else if (text.contains("Flight_details")) {
                                JSONObject jobj = new JSONObject(text);
                                navigateToFlightDetails1(jobj);
                            }

                            else if (text.contains("btn")) {
                                chatsModelArrayList = getArrayList("chatsList");
                                chatsModelArrayList.add(new ChatsModel(text,"server","text","","",true,"no"));
                                add(new OneComment(true, text, "text"));
                                save();
                            }

                            else if (text.contains("goto")) {
                                navigateToMyTrips(text);
                            }

                            /* Tickets Conditions */
                            else if (resultJsonObject.has("custom")) {
                                // Reached only without a text key: the custom entry is recorded
                                // with yes and drawn, with no blank button slot and no save().
                                System.out.println("SendMessageTask.onPostExecute.....tickets..............."+customText);
                                saveArrayList(chatsModelArrayList,"chatsList");
                                chatsModelArrayList.add(new ChatsModel(customText,"server","text","","",true,"yes"));
                                adapter.add(new OneComment(true, customText, "text"));
                            }

                            else if (resultJsonObject.has("attachment")) {
                                // Reached without text or custom keys: the attachment is
                                // downloaded as <pnr>.pdf.
                                String url=resultJsonObject.getString("attachment");
                                System.out.println("url............ "+url);
                                download(url,pnr);
                            }

                            /* condition for retrieving buttons data */
                            if(resultJsonObject.has("buttons")) {
                                // Buttons are handled apart from the chain above, as in the
                                // activity's tasks, with the last button of the array recorded as
                                // yes.
                                if (resultJsonObject.has("buttons")) {
                                    JSONArray buttonsArray = resultJsonObject.getJSONArray("buttons");
                                    for (int b = 0; b < buttonsArray.length(); b++) {
                                        JSONObject buttonsObject = buttonsArray.getJSONObject(b);
                                        Log.e("json", b + " = " + buttonsObject.toString());

                                        String btnTitle = "";
                                        if (buttonsObject.isNull("title")) {
                                            btnTitle = "";
                                        } else {
                                            btnTitle = buttonsObject.getString("title");
                                        }

                                        String payload = "";
                                        if (buttonsObject.isNull("payload")) {
                                            payload = "";
                                        } else {
                                            payload = buttonsObject.getString("payload");
                                        }

                                        adapter.addButtonsObject(new ButtonsDataModel(payload, btnTitle));

                                        if (b == buttonsArray.length() - 1) {
                                            chatsModelArrayList.add(new ChatsModel(buttonsObject.getString("title"),"server","button",payload,btnTitle,true,"yes"));
                                        } else {
                                            chatsModelArrayList.add(new ChatsModel(buttonsObject.getString("title"),"server","button",payload,btnTitle,true,"no"));
                                        }
                                        adapter.add(new OneComment(true, buttonsObject.getString("title"), "button"));
                                    }
                                }
                            }

                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }

        /**
         * Reads a ChatsModel list back from the context's default preferences; an absent key gives
         * null.
         */
        public ArrayList<ChatsModel> getArrayList(String key){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            String json = preferences.getString(key, null);
            Type type = new TypeToken<ArrayList<ChatsModel>>() {}.getType();
            return gson.fromJson(json, type);
        }

        private void setSharedPreferenceValues(String key, String value) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key+"", value);
            editor.commit();
        }

        /**
         * Round-trip list for SR results. All eighteen lists are indexed by position and
         * getItemCount follows adpmsg, so every list needs at least that many entries. Each card
         * shows both legs.
         */
        public class SpacialReturnListAdapter extends RecyclerView.Adapter<SpacialReturnListAdapter.MyViewHolder> {
            Context context;
            ArrayList<String> adpairlineimage;
            ArrayList<String> adpairlinenumber;
            ArrayList<String> adptotalfare;
            ArrayList<String> adpduaration;
            ArrayList<String> adpstops;
            ArrayList<String> adpdept_time;
            ArrayList<String> adparr_time;
            ArrayList<String> adpdept_date;
            ArrayList<String> adparr_date;
            ArrayList<String> adpsearchkey;
            ArrayList<String> adpindex;
            ArrayList<String> adpmsg;
            ArrayList<String> adpreturn_duaration;
            ArrayList<String> adpreturn_stops;
            ArrayList<String> adpreturn_dept_time;
            ArrayList<String> adpreturn_arr_time;
            ArrayList<String> adpreturn_dept_date;
            ArrayList<String> adpreturn_arr_date;

            public SpacialReturnListAdapter(Context context, ArrayList<String> adpairlineimage, ArrayList<String> adpairlinenumber, ArrayList<String> adptotalfare, ArrayList<String> adpduaration, ArrayList<String> adpstops, ArrayList<String> adpdept_time, ArrayList<String> adparr_time, ArrayList<String> adpdept_date, ArrayList<String> adparr_date, ArrayList<String> adpsearchkey, ArrayList<String> adpindex, ArrayList<String> adpmsg, ArrayList<String> adpreturn_duaration, ArrayList<String> adpreturn_stops, ArrayList<String> adpreturn_dept_time, ArrayList<String> adpreturn_arr_time, ArrayList<String> adpreturn_dept_date, ArrayList<String> adpreturn_arr_date) {
                this.context = context;
                this.adpairlineimage = adpairlineimage;
                this.adpairlinenumber= adpairlinenumber;
                this.adptotalfare = adptotalfare;
                this.adpduaration = adpduaration;
                this.adpstops = adpstops;
                this.adpdept_time = adpdept_time;
                this.adparr_time = adparr_time;
                this.adpdept_date = adpdept_date;
                this.adparr_date = adparr_date;
                this.adpsearchkey = adpsearchkey;
                this.adpindex = adpindex;
                this.adpmsg = adpmsg;
                this.adpreturn_duaration = adpreturn_duaration;
                this.adpreturn_stops = adpreturn_stops;
                this.adpreturn_dept_time = adpreturn_dept_time;
                this.adpreturn_arr_time = adpreturn_arr_time;
                this.adpreturn_dept_date = adpreturn_dept_date;
                this.adpreturn_arr_date = adpreturn_arr_date;
            }

            public class MyViewHolder extends RecyclerView.ViewHolder {
                TextView airlinenumber, totalfare, duaration, stops, dept_time, arr_time, dept_date, arr_date, return_duaration, return_stops, return_dept_time, return_dept_date, return_arr_time, return_arr_date;
                ImageView imageView;

                public MyViewHolder(View view) {
                    super(view);
                    imageView = (ImageView) view.findViewById(R.id.flighticon);
                    airlinenumber = (TextView) view.findViewById(R.id.flightnumber);
                    totalfare = (TextView) view.findViewById(R.id.price);
                    duaration = (TextView) view.findViewById(R.id.duaration);
                    stops = (TextView) view.findViewById(R.id.stops);
                    dept_time = (TextView) view.findViewById(R.id.dept_time);
                    arr_time = (TextView) view.findViewById(R.id.arr_time);
                    dept_date = (TextView) view.findViewById(R.id.dept_date);
                    arr_date = (TextView) view.findViewById(R.id.arr_date);
                    return_duaration = (TextView) view.findViewById(R.id.return_duaration);
                    return_stops = (TextView) view.findViewById(R.id.return_stops);
                    return_dept_time = (TextView) view.findViewById(R.id.return_dept_time);
                    return_dept_date = (TextView) view.findViewById(R.id.return_dept_date);
                    return_arr_time = (TextView) view.findViewById(R.id.return_arr_time);
                    return_arr_date = (TextView) view.findViewById(R.id.return_arr_date);
                }
            }

            @Override
            public SpacialReturnListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.spacialreturn_list, parent, false);

                MyViewHolder vh = new MyViewHolder(itemView);
                return vh;
            }

            @Override
            public void onBindViewHolder(MyViewHolder holder, final int position) {
                holder.airlinenumber.setText(adpairlinenumber.get(position));
                // The fare is prefixed with the rupee sign and a space, so 4500 shows as the sign
                // followed by 4500.
                holder.totalfare.setText("\u20b9" + " " + adptotalfare.get(position));
                holder.duaration.setText(adpduaration.get(position));
                // The word stops is appended, so a viaStops of 0 shows 0 stops.
                holder.stops.setText(adpstops.get(position) + " stops");
                holder.dept_time.setText(adpdept_time.get(position));
                holder.arr_time.setText(adparr_time.get(position));
                holder.dept_date.setText(adpdept_date.get(position));
                holder.arr_date.setText(adparr_date.get(position));
                holder.return_duaration.setText(adpreturn_duaration.get(position));
                holder.return_stops.setText(adpreturn_stops.get(position) + " stops");
                holder.return_dept_time.setText(adpreturn_dept_time.get(position));
                holder.return_dept_date.setText(adpreturn_dept_date.get(position));
                holder.return_arr_time.setText(adpreturn_arr_time.get(position));
                holder.return_arr_date.setText(adpreturn_arr_date.get(position));
                Picasso.with(context).load(adpairlineimage.get(position).replace("''", "")).placeholder(R.drawable.no_logo).error(R.drawable.no_logo).into(holder.imageView);
                // Tapping a card saves chatsList, shows Selected flight - plus the flight number
                // as a user line, and sends the card's msg with its searchKey and index through
                // selectedFlight.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println(adpreturn_duaration.get(position) + " testttststststtsstst");
                        System.out.println(adpreturn_stops.get(position) + " sizeeeeeeeeeeeeeeeee");

                        saveArrayList(chatsModelArrayList,"chatsList");
                        adapter.add(new OneComment(false, "Selected flight - "+adpairlinenumber.get(position), "text"));

                        selectedFlight(view, adpmsg.get(position), adpsearchkey.get(position), adpindex.get(position));
                    }
                });

            }

            @Override
            public int getItemCount() {
                return adpmsg.size();
            }
            /**
             * Returns the context given to the constructor.
             */
            public Context getContext() {
                return context;
            }

        }

        /**
         * One-way list: the same card flow as SpacialReturnListAdapter without the return-leg
         * fields, with twelve parallel lists sized by adpmsg.
         */
        public class OnewayListAdapter extends RecyclerView.Adapter<OnewayListAdapter.MyViewHolder> {
            Context context;
            ArrayList<String> adpairlineimage;
            ArrayList<String> adpairlinenumber;
            ArrayList<String> adptotalfare;
            ArrayList<String> adpduaration;
            ArrayList<String> adpstops;
            ArrayList<String> adpdept_time;
            ArrayList<String> adparr_time;
            ArrayList<String> adpdept_date;
            ArrayList<String> adparr_date;
            ArrayList<String> adpsearchkey;
            ArrayList<String> adpindex;
            ArrayList<String> adpmsg;

            public OnewayListAdapter(Context context, ArrayList<String> adpairlineimage, ArrayList<String> adpairlinenumber, ArrayList<String> adptotalfare, ArrayList<String> adpduaration, ArrayList<String> adpstops, ArrayList<String> adpdept_time, ArrayList<String> adparr_time, ArrayList<String> adpdept_date, ArrayList<String> adparr_date, ArrayList<String> adpsearchkey, ArrayList<String> adpindex, ArrayList<String> adpmsg) {
                this.context = context;
                this.adpairlineimage = adpairlineimage;
                this.adpairlinenumber = adpairlinenumber;
                this.adptotalfare = adptotalfare;
                this.adpduaration = adpduaration;
                this.adpstops = adpstops;
                this.adpdept_time = adpdept_time;
                this.adparr_time = adparr_time;
                this.adpdept_date = adpdept_date;
                this.adparr_date = adparr_date;
                this.adpsearchkey = adpsearchkey;
                this.adpindex = adpindex;
                this.adpmsg = adpmsg;
            }

            public class MyViewHolder extends RecyclerView.ViewHolder {
                TextView airlinenumber, totalfare, duaration, stops, dept_time, arr_time, dept_date, arr_date;
                ImageView imageView;
                CardView cardview;
                RelativeLayout layout;

                public MyViewHolder(View view) {
                    super(view);
                    imageView = (ImageView) view.findViewById(R.id.flighticon);
                    airlinenumber = (TextView) view.findViewById(R.id.flightnumber);
                    totalfare = (TextView) view.findViewById(R.id.price);
                    duaration = (TextView) view.findViewById(R.id.duaration);
                    stops = (TextView) view.findViewById(R.id.stops);
                    dept_time = (TextView) view.findViewById(R.id.dept_time);
                    arr_time = (TextView) view.findViewById(R.id.arr_time);
                    dept_date = (TextView) view.findViewById(R.id.dept_date);
                    arr_date = (TextView) view.findViewById(R.id.arr_date);
                    // These two lookups search the activity's layout, not the inflated card.
                    layout = (RelativeLayout) ChatbotVoice.this.findViewById(R.id.layout);
                    cardview = (CardView) ChatbotVoice.this.findViewById(R.id.card_view12);
                }
            }

            @Override
            public OnewayListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.chatbot_flghtslist, parent, false);
                MyViewHolder vh = new MyViewHolder(itemView);
                return vh;
            }

            @Override
            public void onBindViewHolder(MyViewHolder holder, final int position) {
                holder.airlinenumber.setText(adpairlinenumber.get(position));
                holder.totalfare.setText("\u20b9" + " " + adptotalfare.get(position));
                holder.duaration.setText(adpduaration.get(position));
                holder.stops.setText(adpstops.get(position) + " stops");
                holder.dept_time.setText(adpdept_time.get(position));
                holder.arr_time.setText(adparr_time.get(position));
                holder.dept_date.setText(adpdept_date.get(position));
                holder.arr_date.setText(adparr_date.get(position));
                Picasso.with(context).load(adpairlineimage.get(position).replace("''", "")).placeholder(R.drawable.no_logo).error(R.drawable.no_logo).into(holder.imageView);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        saveArrayList(chatsModelArrayList,"chatsList");
                        adapter.add(new OneComment(false, "Selected flight - "+adpairlinenumber.get(position), "text"));

                        selectedFlight(view, adpmsg.get(position), adpsearchkey.get(position), adpindex.get(position));

                    }
                });


            }

            @Override
            public int getItemCount() {
                return adpmsg.size();
            }

            public Context getContext() {
                return context;
            }

        }

        /**
         * Called from getView for a flightslist reply. Builds the list layout inside the current
         * row with only the flights RecyclerView shown, fills the parallel lists from flightslist,
         * and picks the adapter by travtype: SR gives SpacialReturnListAdapter, no travtype gives
         * OnewayListAdapter, any other travtype leaves the list without an adapter.
         */
        public void navigateToFlightDetails(final JSONObject jsonObject) throws JSONException {

            hideKeyboard(ChatbotVoice.this);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.activity_airportlist2, null, false);

            LinearLayout example1 = (LinearLayout) view.findViewById(R.id.example1);

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            example1.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));



            final ArrayList<String> adpairlineimage = new ArrayList<>();
            final ArrayList<String> adpairlinenumber = new ArrayList<>();
            final ArrayList<String> adptotalfare = new ArrayList<>();
            final ArrayList<String> adpduaration = new ArrayList<>();
            final ArrayList<String> adpstops = new ArrayList<>();
            final ArrayList<String> adpdept_time = new ArrayList<>();
            final ArrayList<String> adparr_time = new ArrayList<>();
            final ArrayList<String> adpdept_date = new ArrayList<>();
            final ArrayList<String> adparr_date = new ArrayList<>();
            final ArrayList<String> adpsearchkey = new ArrayList<>();
            final ArrayList<String> adpindex = new ArrayList<>();
            final ArrayList<String> adpmsg = new ArrayList<>();
            final ArrayList<String> adpreturn_duaration = new ArrayList<>();
            final ArrayList<String> adpreturn_stops = new ArrayList<>();
            final ArrayList<String> adpreturn_dept_time = new ArrayList<>();
            final ArrayList<String> adpreturn_arr_time = new ArrayList<>();
            final ArrayList<String> adpreturn_dept_date = new ArrayList<>();
            final ArrayList<String> adpreturn_arr_date = new ArrayList<>();
            RecyclerView rv_bookings_list = (RecyclerView) view.findViewById(R.id.recyclerView);
            RecyclerView rv_flights_list = (RecyclerView) view.findViewById(R.id.recyclerView1);
            rv_flights_list.setVisibility(View.VISIBLE);
            rv_bookings_list.setVisibility(View.GONE);
            rv_flights_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            // Item changes do not change the RecyclerView's own size, so it can skip relayout on
            // updates.
            rv_flights_list.setHasFixedSize(true);



            if(jsonObject.has("travtype")) {
                if (jsonObject.getString("travtype").equalsIgnoreCase("SR")) {
                    try {

                        // SR records hold both legs under departure_flight_info and
                        // return_flight_info; the flight number joins airlineCode and
                        // flightNumber, so AB and 123 give AB123.
                        JSONArray jsonArray = jsonObject.getJSONArray("flightslist");
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject records_obj = jsonArray.getJSONObject(i);
                            adpairlineimage.add(records_obj.getString("validatingCarrierImage"));
                            adpsearchkey.add(records_obj.getString("searchKey"));
                            adpindex.add(records_obj.getString("index"));
                            adptotalfare.add(records_obj.getString("totalFare"));
                            adpmsg.add(records_obj.getString("msg"));
                            adpairlinenumber.add(records_obj.getJSONObject("departure_flight_info").getString("airlineCode") + records_obj.getJSONObject("departure_flight_info").getString("flightNumber"));
                            adpduaration.add(records_obj.getJSONObject("departure_flight_info").getString("tripDuration"));
                            adpdept_time.add(records_obj.getJSONObject("departure_flight_info").getString("departureTime"));
                            adpdept_date.add(records_obj.getJSONObject("departure_flight_info").getString("departureDate"));
                            adpstops.add(records_obj.getJSONObject("departure_flight_info").getString("viaStops"));
                            adparr_time.add(records_obj.getJSONObject("departure_flight_info").getString("arrivalTime"));
                            adparr_date.add(records_obj.getJSONObject("departure_flight_info").getString("arrivalDate"));


                            adpreturn_duaration.add(records_obj.getJSONObject("return_flight_info").getString("tripDuration"));
                            adpreturn_dept_time.add(records_obj.getJSONObject("return_flight_info").getString("departureTime"));
                            adpreturn_dept_date.add(records_obj.getJSONObject("return_flight_info").getString("departureDate"));
                            adpreturn_stops.add(records_obj.getJSONObject("return_flight_info").getString("viaStops"));
                            adpreturn_arr_time.add(records_obj.getJSONObject("return_flight_info").getString("arrivalTime"));
                            adpreturn_arr_date.add(records_obj.getJSONObject("return_flight_info").getString("arrivalDate"));
                        }


                    } catch (JSONException e) {
                        // A missing key stops the loop; the records read so far still reach the
                        // adapter, and the lists may be uneven for the last one.
                        e.printStackTrace();
                    }
                    rv_flights_list.setAdapter(new SpacialReturnListAdapter(context, adpairlineimage, adpairlinenumber, adptotalfare, adpduaration, adpstops, adpdept_time, adparr_time, adpdept_date, adparr_date, adpsearchkey, adpindex, adpmsg, adpreturn_duaration, adpreturn_stops, adpreturn_dept_time, adpreturn_arr_time, adpreturn_dept_date, adpreturn_arr_date));
                }

            } else {
                try {


                    // One-way records keep tripDuration and viaStops at the top level and the
                    // times and dates under flight_info.
                    JSONArray jsonArray = jsonObject.getJSONArray("flightslist");
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject records_obj = jsonArray.getJSONObject(i);
                        adpairlineimage.add(records_obj.getString("validatingCarrierImage"));
                        adpsearchkey.add(records_obj.getString("searchKey"));
                        adpindex.add(records_obj.getString("index"));
                        adptotalfare.add(records_obj.getString("totalFare"));
                        adpmsg.add(records_obj.getString("msg"));
                        adpairlinenumber.add(records_obj.getJSONObject("flight_info").getString("airlineCode") + records_obj.getJSONObject("flight_info").getString("flightNumber"));
                        adpduaration.add(records_obj.getString("tripDuration"));
                        adpdept_time.add(records_obj.getJSONObject("flight_info").getString("departureTime"));
                        adpdept_date.add(records_obj.getJSONObject("flight_info").getString("departureDate"));
                        adpstops.add(records_obj.getString("viaStops"));
                        adparr_time.add(records_obj.getJSONObject("flight_info").getString("arrivalTime"));
                        adparr_date.add(records_obj.getJSONObject("flight_info").getString("arrivalDate"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                rv_flights_list.setAdapter(new OnewayListAdapter(context, adpairlineimage, adpairlinenumber, adptotalfare, adpduaration, adpstops, adpdept_time, adparr_time, adpdept_date, adparr_date, adpsearchkey, adpindex, adpmsg));
            }
            // The finished list is added to the row currently being drawn.
            wrapper.addView(example1);

        }

        public void navigateToFlightDetails1(final JSONObject jsonObject) throws JSONException {

        }

    }
}
