/*
 * Supplies rows for a list of study materials, each showing id, data, description and one section
 * chosen by type: a file link, a video thumbnail or a plain web link. Every section is hidden
 * first, then only the matching one is shown and given a click handler that starts another screen.
 * Searching filters by description. Like the student adapters, the filter replaces the data field
 * that getCount and getView read, then calls notifyDataSetChanged.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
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
import com.bumptech.glide.request.RequestOptions;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.tuitionclassmanagementsystem.WebViewActivity;
import com.mivitra.tuitionclassmanagementsystem.YoutubePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StudyMaterialListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    /**
     * Rows currently shown, replaced with each published filter result.
     */
    public ArrayList<StudyMaterialListModel> data;
    /**
     * Full list copied on the first search. Every later search, and an empty query, works from
     * this copy.
     */
    public ArrayList<StudyMaterialListModel> filteredData;

    public StudyMaterialListViewAdapter(Activity a, ArrayList<StudyMaterialListModel> d) {
        activity = a;
        data = d;
    }

    @Override
    public int getCount() {
        return data.size();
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
            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence charSequence,
                                          FilterResults filterResults) {
                // Runs on the UI thread. performFiltering only puts ArrayLists in values, so this
                // cast holds.
                data = (ArrayList<StudyMaterialListModel>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                List<StudyMaterialListModel> filterList = new ArrayList<StudyMaterialListModel>();
                if (filteredData == null) {
                    // saves the original data in filteredData
                    filteredData = new ArrayList<StudyMaterialListModel>(data);
                }
                if (charSequence == null || charSequence.length() == 0) {
                    results.count = filteredData.size();
                    results.values = filteredData;
                } else {
                    Locale locale = Locale.getDefault();
                    // Only the description is searched, ignoring case by lowercasing both sides
                    // with the default locale. For example, "algebra" matches "Algebra Notes".
                    charSequence = charSequence.toString().toLowerCase(locale);
                    for (int i = 0; i < filteredData.size(); i++) {
                        StudyMaterialListModel h = filteredData.get(i);
                        String m = h.getMaterialDesc();

                        if       (m.toLowerCase(locale).contains(charSequence.toString())) {

                            filterList.add(h);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                }
                return results;
            }
        };
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_study_material_list, null);
            holder = new ViewHolder();

            holder.materialIdTV = (TextView) convertView.findViewById(R.id.materialIdTV);
            holder.dataTV = (TextView) convertView.findViewById(R.id.dataTV);
            holder.urlTV = (TextView) convertView.findViewById(R.id.urlTV);
            holder.descriptionTV = (TextView) convertView.findViewById(R.id.descriptionTV);
            holder.youtubeImageView=(ImageView)convertView.findViewById(R.id.youtubeImageView);
            holder.fileIconImageView=(ImageView)convertView.findViewById(R.id.fileIcomImageView);
            holder.youtubeContainer=(ConstraintLayout) convertView.findViewById(R.id.youtubeContainer);
            holder.fileLayout=(LinearLayout) convertView.findViewById(R.id.fileLayout);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StudyMaterialListModel h = data.get(position);
        holder.materialIdTV.setText( h.getMaterialID());
        holder.dataTV.setText( h.getMaterialData());
        holder.urlTV.setText( h.getMaterialURL());
        holder.descriptionTV.setText( h.getMaterialDesc());
        // All three sections are hidden first because a recycled row may still show the section of
        // another material type. Types other than FILE, YOUTUBE and URL end up with no section
        // shown.
        holder.fileLayout.setVisibility(View.GONE);
        holder.youtubeContainer.setVisibility(View.GONE);
        holder.urlTV.setVisibility(View.GONE);


        final String url=h.getMaterialURL();
        // Type values are compared exactly, so case matters.
        if(h.getMaterialType().equals("FILE"))
        {
          // Any occurrence of "pdf" anywhere in the URL, not just as the extension, picks the PDF
          // icon. Everything else gets the image icon.
          if(url.contains("pdf"))
          {
              holder.fileIconImageView.setImageResource(R.drawable.icon_pdf);
          }
          else
          {
              holder.fileIconImageView.setImageResource(R.drawable.icon_image);
          }
          holder.fileLayout.setVisibility(View.VISIBLE);
          holder.fileLayout.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // File materials open inside WebViewActivity, which is passed the URL under the
                  // "URL" extra.
                  Intent in = new Intent(activity, WebViewActivity.class);
                  in.putExtra("URL",url);
                  activity.startActivity(in);

              }
          });
        }

        if(h.getMaterialType().equals("YOUTUBE"))
        {
            holder.youtubeContainer.setVisibility(View.VISIBLE);


            final String youtubeUrl = h.getMaterialURL();
            String id = "";

        if (youtubeUrl.contains("youtu.be")){
            id = youtubeUrl.substring(youtubeUrl.lastIndexOf("/")+1, youtubeUrl.length());
        } else {
            id = Uri.parse(youtubeUrl).getQueryParameter("v");
        }

        // If the link has no v parameter, id is null, and the concatenated string holds "null" in
        // its place.
        String img_url = "http://img.youtube.com/vi/" + id + "/0.jpg";

            // Glide loads the thumbnail asynchronously, showing the small icon while loading and
            // again if the load fails.
            Glide.with(activity)
                    .load(img_url)
                    .apply(new RequestOptions()
                            .error(R.drawable.icon_small)
                            .placeholder(R.drawable.icon_small)
                            .fitCenter())
                    .into(holder.youtubeImageView);

            holder.youtubeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(activity, YoutubePlayer.class);
                    // The player receives the full link under VIDEO_ID, not the id extracted
                    // above.
                    in.putExtra("VIDEO_ID",youtubeUrl);
                    activity.startActivity(in);

                }
            });

        }

        if(h.getMaterialType().equals("URL")){
            final String urlLk=h.getMaterialURL();
            holder.urlTV.setVisibility(View.VISIBLE);
            // The link is underlined through HTML markup and shown at size 18.
            holder.urlTV.setText(Html.fromHtml("<u>" + h.getMaterialURL()+"</u>"));
            holder.urlTV.setTextSize(18);

            holder.urlTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW lets the system choose an app that can open the link.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(urlLk));
                    activity.startActivity(intent);

                }
            });
        }






        return convertView;
    }



    /**
     * Caches a row's views after inflation so recycled rows skip findViewById.
     */
    private class ViewHolder {

        public TextView materialIdTV, dataTV, urlTV, descriptionTV;
        public ImageView youtubeImageView, fileIconImageView;
        public ConstraintLayout youtubeContainer;
        public LinearLayout fileLayout;
    }
}
