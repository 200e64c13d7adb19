/*
 * Binds a caller-owned list of MessagerClass rows to item_chat views. On each bind it compares the
 * message's sender id with the id given to the constructor to pick the side and the colour, fills
 * in the text and time, and then either hides the image or loads it with Picasso. The list is read
 * in place, so its owner must call the adapter's notify methods after changing it.
 */
package com.garmelia.rapidlove.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmelia.rapidlove.Class.MessagerClass;
import com.garmelia.rapidlove.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Chat rows: the current user's messages on the right in the accent colour, the other's on the
 * left in gray, each with its text, time and image when there is one.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Id compared with each message's getUserFromId() to decide which messages are the current
     * user's. Since equals is called on the message's value, a null here marks every message as
     * the other's.
     */
    private final String mUserId;
    private final List<MessagerClass> mMessages;

    public ChatAdapter(Context context, String userId, List<MessagerClass> messages) {
        mContext = context;
        mUserId = userId;
        mMessages = messages;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout row;
        LinearLayout bubble;
        ImageView image;
        TextView text;
        TextView time;

        ViewHolder(View v) {
            super(v);
            row = v.findViewById(R.id.chat_row);
            bubble = v.findViewById(R.id.chat_bubble);
            image = v.findViewById(R.id.chat_image);
            text = v.findViewById(R.id.chat_text);
            time = v.findViewById(R.id.chat_time);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false));
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MessagerClass message = mMessages.get(position);
        // mine decides both alignment and bubble colour below. Both are set on every bind because
        // RecyclerView reuses holders, and a recycled left-hand row would otherwise keep its old
        // side settings.
        boolean mine = message.getUserFromId().equals(mUserId);

        holder.row.setGravity(mine ? Gravity.END : Gravity.START);
        holder.bubble.setBackgroundResource(mine ? R.color.chat_mine : R.color.gray1);
        holder.text.setText(message.getText());
        holder.time.setText(message.getTime());
        // An empty URL means no image, so the view is set GONE and takes no space. VISIBLE is set
        // again in the other branch because a reused holder may have been hidden.
        if (message.getMessageImageUrl().isEmpty()) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(message.getMessageImageUrl()).fit().centerCrop()
                    .placeholder(R.color.gray1).into(holder.image);
        }
    }
}
