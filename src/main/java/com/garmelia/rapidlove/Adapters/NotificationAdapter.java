/*
 * Binds LikesClass notification records into rows that show the actor's photo, a short time, and a
 * sentence made of the actor's name and a per-type string; the records come from the
 * ParseRecyclerQueryAdapter base through getItem. The notification type sets the row's form:
 * "follow" hides the post thumbnail, while "like" and "comment" show it and load it. Tapping the
 * actor's photo or name opens UserProfileFragment for the actor. Tapping the thumbnail opens
 * PostFragment for the linked post. Each tap replaces main_container of a RapidLoveActivity host
 * and goes onto the back stack.
 */
package com.garmelia.rapidlove.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmelia.rapidlove.Class.LikesClass;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.Posts.PostFragment;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;
import com.garmelia.rapidlove.Rapidlove.profile.UserProfileFragment;
import com.garmelia.rapidlove.Utils.ParseRecyclerQueryAdapter;
import com.parse.ParseQueryAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class NotificationAdapter extends ParseRecyclerQueryAdapter<LikesClass, NotificationAdapter.ViewHolder> {
    private int lastPosition = -1;
    private Context mContext;

    /**
     * The query factory and pagination flag go unchanged to ParseRecyclerQueryAdapter, and rows
     * are later read back through its getItem.
     */
    public NotificationAdapter(ParseQueryAdapter.QueryFactory<LikesClass> queryFactory, boolean paginationEnabled) {
        super(queryFactory, paginationEnabled);
    }

    /**
     * Holds the row's views, looked up once per inflated row so each bind can reuse them; fullname
     * receives the whole styled sentence, not only the name, and time is backed by the message_txt
     * view.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userPhoto;
        ImageView PostPhoto;
        TextView fullname;
        RelativeLayout PostID;
        TextView time;

        ViewHolder(View v) {
            super(v);
            userPhoto = (CircleImageView) v.findViewById(R.id.userProfile);
            fullname = (TextView) v.findViewById(R.id.username);
            time = (TextView) v.findViewById(R.id.message_txt);
            PostPhoto = (ImageView) v.findViewById(R.id.postPhoto);
            PostID = (RelativeLayout) v.findViewById(R.id.list);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView add the row itself while still
        // using the parent's layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public View getNextPageView(View v, ViewGroup parent) {
        if (v == null) {
            v = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_load_more, null);
            v.measure(v.getMeasuredWidth(), v.getMeasuredWidth());
        }
        return v;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        final LikesClass notifications = getItem(position);


        // getAuthor() and its photo URL must not be null; an empty URL shows the bundled default
        // photo instead of starting a Picasso load.
        if (notifications.getAuthor().getPhotoUrl().isEmpty()) {
            holder.userPhoto.setImageResource(R.drawable.profile_default_photo);
        } else {
            // fit() scales the image to the view's laid-out size, and gray1 covers the view while
            // loading and after a failed load.
            Picasso.with(context).load(notifications.getAuthor().getPhotoUrl()).fit().error(R.color.gray1).placeholder(R.color.gray1).into(holder.userPhoto);
        }
        holder.time.setText(notifications.getTimeShort());

        // getColNotiType() must not be null. A type other than follow, like or comment sets
        // neither fullname nor PostPhoto, so a recycled row keeps what it showed before.
        if (notifications.getColNotiType().equals("follow")) {
            holder.PostPhoto.setVisibility(View.GONE);
            // For a first name "Ana" and a last name "Ruiz" this gives "Ana Ruiz", so the bold
            // span below covers indices 0 to 8.
            String name = notifications.getAuthor().getColFirstName() + " " + notifications.getAuthor().getColLastName();
            String text = context.getString(R.string.noti_follow);

            SpannableString spanText1 = new SpannableString(name);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD); // Span to make text bold
            spanText1.setSpan(boldSpan, 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            SpannableString spanText2 = new SpannableString(text);
            // A relative size of 1.0 keeps the action text the same size as the name.
            RelativeSizeSpan relSpan = new RelativeSizeSpan(1.0f);
            spanText2.setSpan(relSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // TextUtils.concat keeps each part's spans, so the result reads name, space, action
            // text, and only the name is bold.
            CharSequence finalText = TextUtils.concat(spanText1, " ", spanText2);
            holder.fullname.setText(finalText);

        } else if (notifications.getColNotiType().equals("like")) {
            // Set visible again because a recycled row may have come from a follow row whose
            // thumbnail was gone.
            holder.PostPhoto.setVisibility(View.VISIBLE);

            String name = notifications.getAuthor().getColFirstName() + " " + notifications.getAuthor().getColLastName();
            String text = context.getString(R.string.noti_like);

            SpannableString spanText1 = new SpannableString(name);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD); // Span to make text bold
            spanText1.setSpan(boldSpan, 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            SpannableString spanText2 = new SpannableString(text);
            RelativeSizeSpan relSpan = new RelativeSizeSpan(1.0f);
            spanText2.setSpan(relSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            CharSequence finalText = TextUtils.concat(spanText1, " ", spanText2);
            holder.fullname.setText(finalText);
            // The thumbnail loads from the record's post image URL, with gray1 as both placeholder
            // and error image.
            Picasso.with(context).load(notifications.getPostImageUrl()).fit().placeholder(R.color.gray1).error(R.color.gray1).into(holder.PostPhoto);
        } else if (notifications.getColNotiType().equals("comment")) {
            holder.PostPhoto.setVisibility(View.VISIBLE);

            String name = notifications.getAuthor().getColFirstName() + " " + notifications.getAuthor().getColLastName();
            String text = context.getString(R.string.noti_comment);

            SpannableString spanText1 = new SpannableString(name);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD); // Span to make text bold
            spanText1.setSpan(boldSpan, 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            SpannableString spanText2 = new SpannableString(text);
            RelativeSizeSpan relSpan = new RelativeSizeSpan(1.0f);
            spanText2.setSpan(relSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            CharSequence finalText = TextUtils.concat(spanText1, " ", spanText2);
            holder.fullname.setText(finalText);
            Picasso.with(context).load(notifications.getPostImageUrl()).fit().error(R.color.gray1).placeholder(R.color.gray1).into(holder.PostPhoto);
        }

        // view.getContext() is cast to RapidLoveActivity, so the list must sit directly in that
        // activity. The new profile fragment receives the author's id under objectID, and
        // addToBackStack lets Back return to the notifications.
        holder.userPhoto.setOnClickListener(view -> {
            FragmentManager manager = ((RapidLoveActivity) view.getContext()).getSupportFragmentManager();
            Fragment fragment = new UserProfileFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.main_container, fragment);
            Bundle args = new Bundle();
            args.putString("objectID", notifications.getAuthor().getObjectId());
            fragment.setArguments(args);
            transaction.addToBackStack(null);
            transaction.commit();
        });

        // Tapping the name sentence opens the same author profile as tapping the photo.
        holder.fullname.setOnClickListener(view -> {
            FragmentManager manager = ((RapidLoveActivity) view.getContext()).getSupportFragmentManager();
            Fragment fragment = new UserProfileFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.main_container, fragment);
            Bundle args = new Bundle();
            args.putString("objectID", notifications.getAuthor().getObjectId());
            fragment.setArguments(args);
            transaction.addToBackStack(null);
            transaction.commit();
        });


        // Opens the linked post using getPost()'s id. Follow rows have the thumbnail set to GONE,
        // so it takes no taps there and only like and comment rows can fire this.
        holder.PostPhoto.setOnClickListener(view -> {
            FragmentManager manager = ((RapidLoveActivity) view.getContext()).getSupportFragmentManager();
            Fragment fragment = new PostFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.main_container, fragment);
            Bundle args = new Bundle();
            args.putString("objectID", notifications.getPost().getObjectId());
            fragment.setArguments(args);
            transaction.addToBackStack(null);
            transaction.commit();
        });
    }
}
