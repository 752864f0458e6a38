/*
 * Builds the student home screen: the student's name, batch and profile photo from saved
 * preferences, and an auto-scrolling banner of five images. onAttach keeps the host context,
 * onCreateView uses it to create the SliderAdapter and set up the slider, and only after that does
 * it call LoadSlider, which needs both the adapter and the preferences. LoadSlider turns a
 * colon-separated code string into five image URLs, each slot taking either the academy's own
 * image or a shared default.
 */
package com.mivitra.StudentSection;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.mivitra.list_View_Adapter.SliderAdapter;
import com.mivitra.list_View_Adapter.SliderItem;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;

public class StudentHomeFragment extends Fragment {

    public ImageView profileImageView;
    public TextView studentNameTextView;
    public TextView batchNameTextView;

    public SharedPreferences preferences;

    public SliderView imageSlider;
    public SliderAdapter adapter;

    /**
     * Set in onAttach, which runs before onCreateView, so it is ready when the slider adapter is
     * made.
     */
    public Context context=null;

    /**
     * The default "0:0:0:0:0" selects the shared default image in all five slots.
     */
    public String
            sliderCode="0:0:0:0:0",
            userCode="";

    /**
     * Parsed per slot from sliderCode each time LoadSlider runs.
     */
    public int slider1Code=0,slider2Code=0,slider3Code=0,slider4Code=0,slider5Code=0;

    /**
     * Requires preferences and adapter to be set, so it may only be called after onCreateView has
     * built them.
     */
    public void LoadSlider()    {
        userCode=preferences.getString("user_code","");
        sliderCode=preferences.getString("user_slider_code","0:0:0:0:0");
        // The stored value needs at least five colon-separated integers; fewer parts throw
        // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException. Example:
        // "0:2:0:0:1" gives academy images in slots 2 and 5 and defaults in 1, 3 and 4.
        String temp_code[]=sliderCode.split(":");
        slider1Code=Integer.parseInt(temp_code[0]);
        slider2Code=Integer.parseInt(temp_code[1]);
        slider3Code=Integer.parseInt(temp_code[2]);
        slider4Code=Integer.parseInt(temp_code[3]);
        slider5Code=Integer.parseInt(temp_code[4]);
        List<SliderItem> sliderItemList = new ArrayList<>();
        // a code above 0 means the academy has its own image for that slot
        String url_1="";
        // A fresh SliderItem is made per slot so each list entry keeps its own URL and
        // description.
        SliderItem sliderItem = new SliderItem();
        if(slider1Code>0){
            url_1="https://backend.example/API/ACADEMY_DATA/"+userCode+"/SLIDER/slider1.jpg";
        }
        else    {
            url_1="https://backend.example/API/ACADEMY_DATA/SLIDER/slider1.jpg";
        }
        // The slot's code number is stored as the item's description text.
        sliderItem.setDescription(slider1Code+"");
        sliderItem.setImageUrl(url_1);
        sliderItemList.add(sliderItem);

        String url_2="";
        sliderItem = new SliderItem();
        if(slider2Code>0){
            url_2="https://backend.example/API/ACADEMY_DATA/"+userCode+"/SLIDER/slider2.jpg";
        }
        else    {
            url_2="https://backend.example/API/ACADEMY_DATA/SLIDER/slider2.jpg";
        }
        sliderItem.setDescription(slider2Code+"");
        sliderItem.setImageUrl(url_2);
        sliderItemList.add(sliderItem);

        String url_3="";
        sliderItem = new SliderItem();
        if(slider3Code>0){
            url_3="https://backend.example/API/ACADEMY_DATA/"+userCode+"/SLIDER/slider3.jpg";
        }
        else    {
            url_3="https://backend.example/API/ACADEMY_DATA/SLIDER/slider3.jpg";
        }
        sliderItem.setDescription(slider3Code+"");
        sliderItem.setImageUrl(url_3);
        sliderItemList.add(sliderItem);

        String url_4="";
        sliderItem = new SliderItem();
        if(slider4Code>0){
            url_4="https://backend.example/API/ACADEMY_DATA/"+userCode+"/SLIDER/slider4.jpg";
        }
        else    {
            url_4="https://backend.example/API/ACADEMY_DATA/SLIDER/slider4.jpg";
        }
        sliderItem.setDescription(slider4Code+"");
        sliderItem.setImageUrl(url_4);
        sliderItemList.add(sliderItem);

        String url_5="";
        sliderItem = new SliderItem();
        if(slider5Code>0){
            url_5="https://backend.example/API/ACADEMY_DATA/"+userCode+"/SLIDER/slider5.jpg";
        }
        else    {
            url_5="https://backend.example/API/ACADEMY_DATA/SLIDER/slider5.jpg";
        }
        sliderItem.setDescription(slider5Code+"");
        sliderItem.setImageUrl(url_5);
        sliderItemList.add(sliderItem);
        // Replaces the adapter's whole item list with these five entries in slot order.
        adapter.renewItems(sliderItemList);
    }

    public StudentHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_student_home, container, false);
        // Same preferences file as the other student screens, read for name, batch, account ids
        // and slider codes.
        preferences = getActivity().getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        profileImageView = (ImageView)v.findViewById(R.id.studentProfileImageView);

        //Set student name
        studentNameTextView = (TextView)v.findViewById(R.id.studentNameTV);
        studentNameTextView.setText(preferences.getString("student_account_student_name", "NAN"));

        //Set batch name
        batchNameTextView = (TextView)v.findViewById(R.id.batchNameTV);
        // The batch name is wrapped in parentheses; an empty value displays as "()".
        batchNameTextView.setText("("+preferences.getString("student_account_student_batch_name", "")+")");

        // The photo path is built from the academy code and the student id; the icon is shown
        // while loading and when the load fails.
        Glide.with(getActivity()).
                load("https://backend.example/API/ACADEMY_DATA/"+preferences.getString("user_code","")+"/Students Pics/"+preferences.getString("student_account_student_id","")+".jpg").
                apply(new RequestOptions()
                        .error(R.drawable.icon_small)
                        .placeholder(R.drawable.icon_small)
                        .fitCenter()
                        .signature(new ObjectKey(preferences.getString("glide_student_image_id", "glide_student_image_id")))).into(profileImageView);

        //AutoImageSlider=============================================================================================================
        imageSlider = v.findViewById(R.id.imageSlider);
        adapter = new SliderAdapter(context);
        imageSlider.setSliderAdapter(adapter);
        imageSlider.setIndicatorAnimation(IndicatorAnimations.THIN_WORM); //set indicator animation
        imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        imageSlider.setAutoCycleDirection(0);
        imageSlider.setIndicatorSelectedColor(Color.WHITE);
        imageSlider.setIndicatorUnselectedColor(Color.GRAY);
        imageSlider.setScrollTimeInSec(5); //set scroll delay in seconds
        imageSlider.setAutoCycle(true);
        imageSlider.startAutoCycle();

        imageSlider.setOnIndicatorClickListener(new DrawController.ClickListener() {
            @Override
            public void onIndicatorClicked(int position) {
                // Tapping an indicator dot jumps the slider straight to that page.
                imageSlider.setCurrentPagePosition(position);
            }
        });

        //fill the slider with its images
        LoadSlider();
        //===========================================================================================================================


        return v;
    }
}
