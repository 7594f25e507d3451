/*
 * RecyclerView adapter over parallel lists of flight details, one string per flight at the same
 * index in each list. Each row is inflated from chatbot_flghtslist, and the number of rows is the
 * size of the message list.
 */
package com.raldavex.sutitravel.chatbot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldavex.sutitravel.R;

import java.util.ArrayList;

public class FlightsListAdapter extends RecyclerView.Adapter<FlightsListAdapter.MyViewHolder> {
    Context context;
    ArrayList<String> adpairlineimage;
    ArrayList<String> adpairlinename;
    ArrayList<String> adptotalfare;
    ArrayList<String> adpduaration;
    ArrayList<String> adpstops;
    ArrayList<String> adpdept_time;
    ArrayList<String> adparr_time;
    ArrayList<String> adpmsg;

    /**
     * The last two parameters come in the order message list, then departure time list, which
     * differs from the order of the fields above; callers must pass them in this order or the two
     * lists are swapped.
     */
    public FlightsListAdapter(Context context, ArrayList<String> adpairlineimage, ArrayList<String> adpairlinename, ArrayList<String> adptotalfare, ArrayList<String> adpduaration, ArrayList<String> adpstops, ArrayList<String> adpmsg, ArrayList<String> adpdept_time) {
        this.context =context;
        this.adpairlineimage =adpairlineimage;
        this.adpairlinename =adpairlinename;
        this.adptotalfare =adptotalfare;
        this.adpduaration =adpduaration;
        this.adpstops =adpstops;
        this.adpmsg=adpmsg;
        this.adpdept_time=adpdept_time;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself; the parent is
        // passed only so the row's layout params resolve.
        View view=LayoutInflater.from(context).inflate(R.layout.chatbot_flghtslist,parent,false);

        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {



    }
public class MyViewHolder extends  RecyclerView.ViewHolder{
    ImageView imageView;
    Button button;
    TextView airlineName,timings,totalfare,duaration,stops;
    public MyViewHolder(View itemView) {
        super(itemView);


    }
}

    @Override
    public int getItemCount() {
        // The message list decides the row count, so any other list read by position must be at
        // least this long.
        return adpmsg.size();
    }
    public Context getContext() {
        return context;
    }
}
