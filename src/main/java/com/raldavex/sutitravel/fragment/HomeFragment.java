/*
 * Home screen: on view creation it reads the stored token and profile, asks for special offers and
 * upcoming bookings, and fills each section when its callback returns. Offers fill a view pager
 * that a Timer advances, cancelled in onDestroyView. Bookings become parallel lists shown by the
 * inner adapter, and an invalid_token error clears the stored sign-in data. A draggable floating
 * button opens the ChatbotVoice screen, and the profile image opens login or profile depending on
 * whether a token is stored. initView must run before the listeners and callbacks, since they all
 * use the views it finds.
 */
package com.raldavex.sutitravel.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.raldavex.sutitravel.Application;
import com.raldavex.sutitravel.NetworkConnectionCompleted;
import com.raldavex.sutitravel.NetworkConnectivity;
import com.raldavex.sutitravel.R;
import com.raldavex.sutitravel.adapter.ImageAdapter;
import com.raldavex.sutitravel.async.GetUpcomingbookingAsyncTask;
import com.raldavex.sutitravel.async.INetworkCompleted;
import com.raldavex.sutitravel.chatbot.ChatbotVoice;
import com.raldavex.sutitravel.travelnew.ActivityProfile;
import com.raldavex.sutitravel.travelnew.LoginView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnTouchListener,NetworkConnectionCompleted, INetworkCompleted {


    RecyclerView mRecyclerview;
    ScrollView mscroll;
    ImageView mRightTraverse, mLeftTraverse;
    LinearLayout imagelayout;
    ViewPager mViewPager;
    ImageAdapter mImageAdapter;
    TextView profilename,dashboard_title;
    Toolbar mToolbar;
    RelativeLayout rlayout;
    CircleImageView mProfileImage;
    /**
     * Preferences file holding first name, last name and profile image path; cleared along with
     * the token file on an invalid_token response.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    Timer timer;
    ArrayList<String> imageurl;
    private ProgressDialog _progressDlg;
    String token;
    /**
     * Booking count from the last status-200 response, passed to the profile screen; stays 0 until
     * such a response arrives.
     */
    int upcomingcount = 0;
    /**
     * Preferences file holding the token; an empty token is read as signed out throughout this
     * class.
     */
    public static  String _preferenceName = "UserInfo";
    String respone = "";
    /**
     * Offset from the finger's raw screen position to the view's position at ACTION_DOWN, added
     * back on every move so the button keeps its grab point. Example: view at x=100, finger at raw
     * x=130 gives dX=-30; a move to raw x=200 puts the view at x=170.
     */
    float dX;
    float dY;
    /**
     * The last action handled by the drag code; ACTION_UP opens the chat only if no move came
     * after the press.
     */
    int lastAction;

    FloatingActionButton fab;
    /**
     * Gets every touch on the fab first; SingleTapDetector acts on a single tap and the rest goes
     * to the drag code.
     */
    GestureDetector gestureDetector = new GestureDetector(getActivity(),new SingleTapDetector());
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The token is read before the bookings request, and an empty string stands for no saved
        // token.
        SharedPreferences prefs = getActivity().getSharedPreferences( _preferenceName, Context.MODE_PRIVATE);
        token = prefs.getString("token","");
        initListeners();
        getSpecialOffers();
        setUpcomingbookingrequest();
        SharedPreferences helperSharedPreference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // With no saved names this shows a single space.
        profilename.setText(helperSharedPreference.getString("firstName","") +" "+helperSharedPreference.getString("lastName",""));
        String imagePath= helperSharedPreference.getString("imageencoder","");
        if (!helperSharedPreference.getString("imageencoder","").equals("")){
            // The URL is connectionUrl plus the saved path with doubled single quotes removed;
            // memory and network caching are both off, so a newly uploaded photo at the same path
            // is fetched again.
            Picasso.with(getActivity()).load(getActivity().getResources().getString(R.string.connectionUrl)+helperSharedPreference.getString("imageencoder","").replace("''","")).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.userimage).into(mProfileImage);
            Log.d("TAG", "onViewCreated: "+ getActivity().getResources().getString(R.string.connectionUrl) +imagePath);
        }
        mProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-read at click time, because the user may have signed in or out since the view
                // was created.
                SharedPreferences prefs = getActivity().getSharedPreferences( _preferenceName, Context.MODE_PRIVATE);
                token = prefs.getString("token","");
                if (token.equalsIgnoreCase("")){
                    Intent profile = new Intent(getActivity(), LoginView.class);
                    profile.putExtra("id","profile");
                    startActivity(profile);
                }
                else {
                    Intent profile = new Intent(getActivity(), ActivityProfile.class);
                    // The profile screen gets the booking count, which is 0 if the bookings
                    // response has not arrived or was not status 200.
                    profile.putExtra("upcomingcount",upcomingcount);
                    startActivity(profile);
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent jarvis = new Intent(getActivity(),ChatbotVoice.class);
                startActivity(jarvis);
            }
        });
        // Drag handling; a tap is recognised inside onTouch as well.
        fab.setOnTouchListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences prefs = getActivity().getSharedPreferences( _preferenceName, Context.MODE_PRIVATE);
        // Signing out elsewhere leaves the old name on screen, so it is blanked whenever the
        // fragment becomes visible without a token.
        token = prefs.getString("token","");
        if (token.equalsIgnoreCase(""))
            profilename.setText("");
    }
    private void getSpecialOffers() {
        // The result comes back through networkConnectionCompleted because this fragment is set as
        // the request's current activity.
        NetworkConnectivity offersRequest=new NetworkConnectivity(getContext());
        offersRequest._currentActivity=this;
        offersRequest._url="b2c/get-specialOffers-mobile";
        JSONObject json=new JSONObject();
        try {
            json.put("url",getResources().getString(R.string.userAgentURL));
            json.put("deviceType",getString(R.string.deviceType));
            offersRequest._sendingJson=json;
            offersRequest.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public NetworkConnectionCompleted networkConnectionCompleted(JSONObject result, boolean noData) {
        if (result != null){
            Log.d("offers response111", "networkConnectionCompleted: " +result.toString());
            try {
                if (result.has("specialOfferModels") && (result.getJSONArray("specialOfferModels").length() != 0)){
                    imagelayout.setVisibility(View.VISIBLE);
                    // This log reads the first image of the first offer; if that offer has no
                    // images, get(0) throws and the catch below skips building the pager.
                    Log.d("image url******", "networkConnectionCompleted: " +  result.getJSONArray("specialOfferModels").getJSONObject(0).getJSONArray("offerImage").get(0).toString());
                    imageurl = new ArrayList<String>();
                    JSONArray offers = result.getJSONArray("specialOfferModels");
                    // Every image of every offer, in offer order.
                        for( int i=0; i<=offers.length()-1;i++){
                        JSONArray images = offers.getJSONObject(i).getJSONArray("offerImage");
                        for (int j=0;j<=images.length()-1;j++){
                                // Re-reads the same entry as images.get(j). Example: offers with 2
                                // and 1 images give a list of 3 URLs, those of the first offer
                                // first.
                                imageurl.add(result.getJSONArray("specialOfferModels").getJSONObject(i).getJSONArray("offerImage").get(j).toString());

                        }

                    }


                    mImageAdapter = new ImageAdapter(getContext(), imageurl);
                    // Keeps three pages on each side of the current one built, so nearby offer
                    // images stay loaded while paging.
                    mViewPager.setOffscreenPageLimit(3);
                    mViewPager.setAdapter(mImageAdapter);


                    // Auto-advance the offers pager periodically
                    TimerTask advancePagerTask =new TimerTask() {
                        public void run() {
                            // TimerTask runs on the Timer's own thread, so the page change is
                            // posted to the pager's UI thread.
                            mViewPager.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The modulo wraps from the last page back to the first.
                                    // Example: with 3 images, page 2 becomes (2+1)%3 = 0.
                                    mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % imageurl.size());
                                }
                            });
                        }
                    };

                    // Kept in a field so onDestroyView can cancel it.
                    timer = new Timer();

                    // The first advance comes 4.5 s after scheduling, then one every 8 s.
                    timer.schedule(advancePagerTask,4500,8000);

                }
                else {
                    imagelayout.setVisibility(View.GONE);
                    Log.d("offers response", "networkConnectionCompleted: nulllllllllllllllllll" );
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            imagelayout.setVisibility(View.GONE);
            Log.d("offers response", "networkConnectionCompleted: nulllllllllllllllllll" );
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so a photo changed on the profile screen shows on return.
        SharedPreferences helperSharedPreference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        if (!helperSharedPreference.getString("imageencoder","").equals("")){
            Picasso.with(getActivity()).load(getActivity().getResources().getString(R.string.connectionUrl)+helperSharedPreference.getString("imageencoder","").replace("''","")).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.userimage).into(mProfileImage);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pager's timer goes with the view whose pager it advances.
        if (timer != null)
            timer.cancel();
    }

    private void initListeners() {

        mLeftTraverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing on the first page, so it never moves to item -1.
                if (mViewPager.getCurrentItem() >= 1)
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
            }
        });
        mRightTraverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mViewPager.getCurrentItem() >= 0)
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });

    }

    private void initView(View view) {
        mRecyclerview = (RecyclerView)view.findViewById(R.id.mRecyclerview) ;
        mscroll = (ScrollView)view.findViewById(R.id.mscroll) ;
        imagelayout = (LinearLayout)view.findViewById(R.id.imagelayout);
        rlayout = (RelativeLayout)view.findViewById(R.id.rlayout);
        mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
        TabLayout mtablayout = (TabLayout)view.findViewById(R.id.mtab_layout);
        // The tabs follow the pager's pages as indicators, and the true argument keeps them in
        // step when the adapter is set later.
        mtablayout.setupWithViewPager(mViewPager, true);
        mLeftTraverse = (ImageView)view.findViewById(R.id.left_indicator);
        mRightTraverse = (ImageView)view.findViewById(R.id.right_indicator);
        mToolbar = (Toolbar)view.findViewById(R.id.home_toolbar_layout);
        // The profile image and name live inside the toolbar, so they are looked up there.
        mProfileImage = (CircleImageView) mToolbar.findViewById(R.id.profile_image);
        profilename = mToolbar.findViewById(R.id.profile_name);
        dashboard_title = (TextView)view.findViewById(R.id.dashboard_title);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns true for the events it handles, so the fab keeps getting move and up events
        // after the press; other actions such as cancel return false.
        if (gestureDetector.onTouchEvent(event)){
            // A tap: SingleTapDetector has opened the chat.
        } else {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Offset taken at press time. Example: a view at y=400 pressed at raw y=450
                    // gives dY=-50.
                    dX = view.getX() - event.getRawX();
                    dY = view.getY() - event.getRawY();
                    lastAction = MotionEvent.ACTION_DOWN;
                    break;

                case MotionEvent.ACTION_MOVE:
                    view.setY(event.getRawY() + dY);
                    view.setX(event.getRawX() + dX);
                    lastAction = MotionEvent.ACTION_MOVE;
                    break;

                case MotionEvent.ACTION_UP:
                    // An up that directly follows a down, with no move between, counts as a tap.
                    if (lastAction == MotionEvent.ACTION_DOWN)
                        openChatbot();
                    break;
                default:
                    return false;
            }

        }

        return true;
    }

    /**
     * Same destination as the fab's click listener and SingleTapDetector.
     */
    private void openChatbot() {
        startActivity(new Intent(getActivity(),ChatbotVoice.class));
    }

    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Intent intent = new Intent(getActivity(),ChatbotVoice.class);
            startActivity(intent);
            return true;
        }
    }

    private void setUpcomingbookingrequest() {
        // Re-read so the request carries the token saved now, not the one from view creation.
        SharedPreferences prefs = getActivity().getSharedPreferences(_preferenceName, Context.MODE_PRIVATE);
        token =prefs.getString("token","");
        new GetUpcomingbookingAsyncTask(_progressDlg, token, HomeFragment.this,this).execute();
    }

    @Override
    public void networkConnectioncompleted(JSONObject result) {
        // Parallel lists with one entry per booking at the same index. The adapter reads them all
        // by position and counts rows from deptdate.
        ArrayList<String> deptcity = new ArrayList<>();
        ArrayList<String> arrcity = new ArrayList<>();
        ArrayList<String> depttime = new ArrayList<>();
        ArrayList<String> arrtime = new ArrayList<>();
        ArrayList<String> deptdate = new ArrayList<>();

        if (result != null){
            if (result.has("statusCode")){
                try {
                    Log.e("Upcomingtrips*******","Got response "+result.toString());
                    if (result.getInt("statusCode") == 200){
                        rlayout.setVisibility(View.VISIBLE);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
                        mRecyclerview.setLayoutManager(layoutManager);
                        mRecyclerview.setHasFixedSize(true);
                        try {
                            // bookings must be present; if it is missing, the catch below leaves
                            // every list empty.
                            int bookingscount = result.getJSONArray("bookings").length();
                            upcomingcount = bookingscount;
                            for (int i=0;i<=bookingscount-1;i++){
                                // The departure city, times and date all come from the first
                                // itinerary of the booking's segment.
                                deptcity.add(result.getJSONArray("bookings").getJSONObject(i).getJSONObject("segment").getJSONArray("itineraries").getJSONObject(0).getString("departureAirportCity"));
                                String destinationCode = result.getJSONArray("bookings").getJSONObject(i).getString("destination");
                                JSONArray itineraries = result.getJSONArray("bookings").getJSONObject(i).getJSONObject("segment").getJSONArray("itineraries");
                                String arrivalcity = "";
                                // The arrival city is that of the first itinerary whose arrival
                                // code matches the booking's destination, ignoring case, or an
                                // empty string if none does. Example: legs A to B and B to C with
                                // destination C give the city of the second leg.
                                for (int j=0;j<itineraries.length();j++){
                                    if (itineraries.getJSONObject(j).getString("arrivalAirportCode").equalsIgnoreCase(destinationCode)) {
                                        arrivalcity = itineraries.getJSONObject(j).getString("arrivalAirportCity");
                                        break;
                                    }
                                }
                                arrcity.add(arrivalcity);
                                depttime.add(result.getJSONArray("bookings").getJSONObject(i).getJSONObject("segment").getJSONArray("itineraries").getJSONObject(0).getString("departureTime"));
                                // Taken from the first itinerary, so on a multi-leg trip this is
                                // the first leg's arrival time.
                                arrtime.add(result.getJSONArray("bookings").getJSONObject(i).getJSONObject("segment").getJSONArray("itineraries").getJSONObject(0).getString("arrivalTime"));
                                deptdate.add(result.getJSONArray("bookings").getJSONObject(i).getJSONObject("segment").getJSONArray("itineraries").getJSONObject(0).getString("departureDate"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter keeps whatever was added before any parse failure.
                UpcomingtripsAdapter adapter = new UpcomingtripsAdapter(getActivity(),deptcity,arrcity,depttime,arrtime,deptdate);
                mRecyclerview.setAdapter(adapter);
            }
            if (result.has("error")) {

                try {
                    if (result.getString("error").equalsIgnoreCase("invalid_token")) {
                        // commit writes each store at once, so any later read in this process sees
                        // the signed-out state.
                        getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
                        getActivity().getSharedPreferences( _preferenceName, Context.MODE_PRIVATE).edit().clear().commit();
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().clear().commit();
                        ((Application) getActivity().getApplication()).setimageurl(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        else {
            // A null result hides the whole upcoming trips section.
            rlayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void networkConnectionFinished(JSONObject result) {

    }


    /**
     * Shows one upcoming trip per row from the five parallel lists built in
     * networkConnectioncompleted.
     */
    private class UpcomingtripsAdapter extends RecyclerView.Adapter<UpcomingtripsAdapter.MyViewHolder> {
        ArrayList<String> adpdepttime;
        ArrayList<String> adpdeptcity;
        ArrayList<String> adparrtime;
        ArrayList<String> adparrcity;
        ArrayList<String> adpdeptdate;
        Context context;

        /**
         * The arguments go in the order departure city, arrival city, departure time, arrival
         * time, departure date, matching the call in networkConnectioncompleted.
         */
        public UpcomingtripsAdapter(FragmentActivity context, ArrayList<String> deptcity, ArrayList<String> arrcity, ArrayList<String> depttime, ArrayList<String> arrtime, ArrayList<String> deptdate) {
            this.adparrcity=arrcity;
            this.adparrtime=arrtime;
            this.adpdeptcity=deptcity;
            this.adpdeptdate=deptdate;
            this.adpdepttime=depttime;
            this.context=context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from sample_layout, with attachToRoot false so RecyclerView
            // adds it.
            View view= LayoutInflater.from(context).inflate(R.layout.sample_layout,parent,false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Times get a leading space, while dates and cities are shown as received.
            holder.depttime.setText(" "+adpdepttime.get(position));
            holder.deptdate.setText(adpdeptdate.get(position));
            holder.deptcity.setText(adpdeptcity.get(position));
            holder.arrtime.setText(" "+adparrtime.get(position));
            holder.arrcity.setText(adparrcity.get(position));
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            TextView deptcity, depttime, arrcity, arrtime, deptdate;
            public MyViewHolder(View view) {
                super(view);
                // The five TextViews are looked up once per holder and reused as rows are
                // recycled.
                deptdate = view.findViewById(R.id.deptdate);
                depttime = view.findViewById(R.id.depttime);
                deptcity = view.findViewById(R.id.deptcity);
                arrtime = view.findViewById(R.id.arrtime);
                arrcity = view.findViewById(R.id.arrcity);

            }
        }

        @Override
        public int getItemCount() {
            // Rows are counted from deptdate, the last list filled for a booking, so a booking
            // whose fields ran out part way is not counted.
            return adpdeptdate.size();
        }

    }
}
