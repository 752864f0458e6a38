/*
 * Shows homework entries and narrows them by a case-insensitive substring of the subject. The
 * first filter pass copies the constructor's list into allModels, later passes filter that copy,
 * and publishResults swaps displayedModels. getView recycles rows through a tagged ViewHolder. On
 * each bind it first hides every type-specific part and clears the note's click handling and size,
 * then enables the part that matches the entry's type. A file entry shows an icon that opens
 * WebViewActivity; a text entry shows the note; a video entry shows a Glide thumbnail that opens
 * YoutubePlayer; a link entry shows an underlined note that opens through ACTION_VIEW.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.tuitionclassmanagementsystem.WebViewActivity;
import com.mivitra.tuitionclassmanagementsystem.YoutubePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeworkListViewAdapter extends BaseAdapter implements Filterable{
    public Activity activity;
    /**
     * allModels is null until the first filter. displayedModels feeds getCount and getView.
     */
    public ArrayList<HomeworkListModel> allModels, displayedModels;

    public HomeworkListViewAdapter(Activity ac, ArrayList<HomeworkListModel> data){
        this.activity = ac;
        this.displayedModels = data;
    }

    @Override
    public int getCount() {
        return displayedModels.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<HomeworkListModel> tempList=new ArrayList<HomeworkListModel>();
                //constraint is the result from text you want to filter against.

                if(allModels==null)
                    allModels = new ArrayList<>(displayedModels); // saves the original data

                // A null or empty constraint restores the whole snapshot. Otherwise "mat" matches
                // subject "Maths", since "maths" contains "mat".
                if (constraint != null && constraint.length()!=0) {
                    Locale locale = Locale.getDefault();
                    constraint = constraint.toString().toLowerCase(locale);
                    // FILTER IS BASED ON HOMEWORK SUBJECT
                    for (int i = 0; i< allModels.size(); i++) {
                        HomeworkListModel studentNames = allModels.get(i);

                        // convert to lowercase and just filter based on homework subject
                        if (studentNames.getHomeworkSubject().toLowerCase(locale).contains(constraint.toString()))
                        {
                            tempList.add(studentNames);
                        }



                    }


                    filterResults.count = tempList.size();
                    filterResults.values=tempList;
                }else {
                    filterResults.count = allModels.size();
                    filterResults.values = allModels;
                }
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                displayedModels = (ArrayList<HomeworkListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.custom_homework_list, null);
            // configure view holder
            holder = new ViewHolder();
            holder.homeworkIdText = view.findViewById(R.id.homeworkIdTV);
            holder.subjectText = view.findViewById(R.id.homeworkSubjectTV);
            holder.topicText = view.findViewById(R.id.homeworkTopicTV);
            holder.noteText = view.findViewById(R.id.homeworkNoteTV);
            holder.noteText = view.findViewById(R.id.homeworkNoteTV);
            // getTextSize returns pixels, so the size is later restored with COMPLEX_UNIT_PX.
            // Reading it right after inflation records the layout's size before the link branch
            // enlarges it.
            holder.noteTextSize = holder.noteText.getTextSize();
            holder.dateText = view.findViewById(R.id.homeworkDateTV);
            holder.submissionDateText = view.findViewById(R.id.homeworkSubmissionDateTV);
            holder.youtubeImage = view.findViewById(R.id.youtubeImageView);
            holder.fileIcon = view.findViewById(R.id.fileIcomImageView);
            holder.youtubeContainer = view.findViewById(R.id.youtubeContainer);
            holder.fileLayout = view.findViewById(R.id.fileLayout);
            view.setTag(holder);
        }
        else {
            // get holder back...much faster than inflate
            holder = (ViewHolder) view.getTag();
        }

        // fill data
        final HomeworkListModel model = displayedModels.get(position);
        holder.homeworkIdText.setText(model.getHomeworkID());
        holder.subjectText.setText(model.getHomeworkSubject());
        holder.topicText.setText(model.getHomeworkTopic());
        holder.noteText.setText(model.getHomeworkNote());
        holder.dateText.setText(model.getHomeworkDate());
        holder.submissionDateText.setText(model.getHomeworkSubmissionDate());
        //When ListView loads
        holder.fileLayout.setVisibility(View.GONE);
        holder.youtubeContainer.setVisibility(View.GONE);
        holder.noteText.setVisibility(View.GONE);
        holder.noteText.setOnClickListener(null);
        // Passing null to setOnClickListener leaves the view clickable. Clickability is therefore
        // cleared separately, so a recycled link row does not stay tappable.
        holder.noteText.setClickable(false);
        holder.noteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.noteTextSize);

        final String note = model.getHomeworkNote();

        //FILE
        if(model.getHomeworkType().equals("FILE")){
            // Any occurrence of "pdf" in the note selects the PDF icon, for example
            // ".../sheet.pdf". All other files get the image icon.
            if(note.contains("pdf")){
                holder.fileIcon.setImageResource(R.drawable.icon_pdf);
            }else{
                holder.fileIcon.setImageResource(R.drawable.icon_image);
            }
            holder.fileLayout.setVisibility(View.VISIBLE);

            holder.fileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewFileClick) {
                    Intent webIntent = new Intent(activity, WebViewActivity.class);
                    // The note itself is passed under the "URL" key.
                    webIntent.putExtra("URL", note);
                    activity.startActivity(webIntent);
                }
            });
        }

        //TEXT
        if(model.getHomeworkType().equals("TEXT")){
            holder.noteText.setVisibility(View.VISIBLE);
        }


        //Youtube
        if(model.getHomeworkType().equals("YOUTUBE")){

            holder.youtubeContainer.setVisibility(View.VISIBLE);

            final String homeworkNote = model.getHomeworkNote();

            //Get Youtube Video ID
            String videoId = null;
            if(homeworkNote.contains("youtu.be")){
                videoId = homeworkNote.substring(homeworkNote.lastIndexOf("/") + 1, homeworkNote.length());
            }else{
                Uri uri = Uri.parse(homeworkNote);
                videoId =uri.getQueryParameter("v");
            }
            Log.v("UPLOAD", "Line : " + videoId);

            //Load the video thumbnail
            String youtube_thumb = "http://img.youtube.com/vi/"+videoId+"/0.jpg";
            RequestManager requestManager = Glide.with(activity);
            // icon_small is shown while the thumbnail loads, and in its place if loading fails.
            // fitCenter scales the image to fit inside the view without cropping.
            requestManager.load(youtube_thumb).apply(new RequestOptions().error(R.drawable.icon_small).placeholder(R.drawable.icon_small).fitCenter()).into(holder.youtubeImage);

            holder.youtubeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewImageClick) {

                    Intent youtubeIntent = new Intent(activity, YoutubePlayer.class);
                    // The extra carries the full note string, not the extracted id.
                    youtubeIntent.putExtra("VIDEO_ID", homeworkNote);
                    activity.startActivity(youtubeIntent);
                }
            });

        }

        //URL
        if(model.getHomeworkType().equals("URL")){

            final String homeworkNote = model.getHomeworkNote();

            holder.youtubeContainer.setVisibility(View.GONE);
            holder.noteText.setVisibility(View.VISIBLE);
            // The note is wrapped in an underline tag and parsed as HTML, so any markup characters
            // inside the note are interpreted rather than shown literally.
            holder.noteText.setText(Html.fromHtml("<u>"+model.getHomeworkNote()+"</u>"));
            // This overload uses scaled pixels, which is why the reset earlier in getView restores
            // the saved size in raw pixels instead.
            holder.noteText.setTextSize(18);

            holder.noteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewImageClick) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The note is parsed as a URI and handed to whatever app the system resolves
                    // for viewing it.
                    intent.setData(Uri.parse(homeworkNote));
                    activity.startActivity(intent);
                }
            });
        }


        return view;
    }

    // class for caching the views in a row
    private class ViewHolder {
        public TextView homeworkIdText;
        public TextView subjectText;
        public TextView topicText;
        public TextView noteText;
        public float noteTextSize;
        public TextView dateText;
        public TextView submissionDateText;
        public ImageView youtubeImage;
        public ConstraintLayout youtubeContainer;
        public LinearLayout fileLayout;
        public ImageView fileIcon;
    }
}
