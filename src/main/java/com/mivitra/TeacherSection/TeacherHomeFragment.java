/*
 * Builds the teacher home screen from values saved in shared preferences: the teacher name,
 * specification and selected batch name, an academy image loaded by Glide, and an auto-cycling
 * slider of five images. onAttach keeps the context. onCreateView opens preferences, fills the
 * header and configures the slider with a new adapter built from that context. Only then does it
 * call LoadSlider, which needs both prefs and adapter. LoadSlider reads a colon-separated slider
 * code and, for each of five slots, picks an academy-specific or shared image address before
 * handing the list to the adapter.
 */
package com.mivitra.TeacherSection;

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

public class TeacherHomeFragment extends Fragment {

    public Context context = null;
    public SliderView sliderView;
    public SliderAdapter adapter;

    public SharedPreferences prefs;

    /**
     * Five colon-separated counts, one per slider slot; all zeros means every slot shows the
     * shared default image.
     */
    public String sliderCode = "0:0:0:0:0";
    public String userCode = "";

    public int slider1Count = 0;
    public int slider2Count = 0;
    public int slider3Count = 0;
    public int slider4Count = 0;
    public int slider5Count = 0;

    public TextView teacherNameView,specificationView,selectedBatchView;
    public ImageView profileImageView;

    public TeacherHomeFragment() {
    }

    /**
     * The stored code must have at least five integer fields; fewer parts or a non-number makes
     * the split index or parseInt throw before the adapter is updated. For example, "2:0:0:1:0"
     * takes slots 1 and 4 from the academy folder named by user_code and slots 2, 3 and 5 from the
     * shared folder.
     */
    public void LoadSlider(){
        userCode = prefs.getString("user_code","");
        sliderCode = prefs.getString("user_slider_code","0:0:0:0:0");
        String[] sliderCountArr = sliderCode.split(":");

        slider1Count = Integer.parseInt(sliderCountArr[0]);
        slider2Count = Integer.parseInt(sliderCountArr[1]);
        slider3Count = Integer.parseInt(sliderCountArr[2]);
        slider4Count = Integer.parseInt(sliderCountArr[3]);
        slider5Count = Integer.parseInt(sliderCountArr[4]);

        String Url;

        // A positive count means the academy has its own slide; otherwise the shared default is used
        List<SliderItem> sliderItems = new ArrayList<>();
        Url = ((slider1Count > 0)? "https://app.example/API/ACADEMY_DATA/"+userCode+"/SLIDER/slider1.jpg":"https://app.example/API/ACADEMY_DATA/SLIDER/slider1.jpg");
        SliderItem s1 = new SliderItem();
        // Each slide's description carries its raw count as text.
        s1.setDescription(""+slider1Count);
        s1.setImageUrl(Url);
        sliderItems.add(s1);

        Url = ((slider2Count > 0)? "https://app.example/API/ACADEMY_DATA/"+userCode+"/SLIDER/slider2.jpg":"https://app.example/API/ACADEMY_DATA/SLIDER/slider2.jpg");
        SliderItem s2 = new SliderItem();
        s2.setDescription(""+slider2Count);
        s2.setImageUrl(Url);
        sliderItems.add(s2);

        Url = ((slider3Count > 0)? "https://app.example/API/ACADEMY_DATA/"+userCode+"/SLIDER/slider3.jpg":"https://app.example/API/ACADEMY_DATA/SLIDER/slider3.jpg");
        SliderItem s3 = new SliderItem();
        s3.setDescription(""+slider3Count);
        s3.setImageUrl(Url);
        sliderItems.add(s3);

        Url = ((slider4Count > 0)? "https://app.example/API/ACADEMY_DATA/"+userCode+"/SLIDER/slider4.jpg":"https://app.example/API/ACADEMY_DATA/SLIDER/slider4.jpg");
        SliderItem s4 = new SliderItem();
        s4.setDescription(""+slider4Count);
        s4.setImageUrl(Url);
        sliderItems.add(s4);

        Url = ((slider5Count > 0)? "https://app.example/API/ACADEMY_DATA/"+userCode+"/SLIDER/slider5.jpg":"https://app.example/API/ACADEMY_DATA/SLIDER/slider5.jpg");
        SliderItem s5 = new SliderItem();
        s5.setDescription(""+slider5Count);
        s5.setImageUrl(Url);
        sliderItems.add(s5);

        // The five items go to the adapter in slot order, 1 to 5.
        adapter.renewItems(sliderItems);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the SliderAdapter built in onCreateView, which runs after onAttach.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_teacher_home, container, false);

        prefs = getActivity().getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        profileImageView = (ImageView)view.findViewById(R.id.studentProfileImageView);
        teacherNameView = ((TextView)view.findViewById(R.id.studentNameTV));
        // NAN appears when no teacher name is stored.
        teacherNameView.setText(prefs.getString("teacher_account_teacher_name","NAN"));
        specificationView = ((TextView)view.findViewById(R.id.batchNameTV));
        selectedBatchView = ((TextView)view.findViewById(R.id.selectedBatchNameTV));
        specificationView.setText("("+prefs.getString("teacher_account_teacher_specification","")+")");
        // The batch name is the value SelectTeacherBatch stores for the chosen batch; with none
        // stored, the view shows empty parentheses.
        selectedBatchView.setText("("+prefs.getString("teacher_account_teacher_batch_name","")+")");
        // The signature key comes from preferences, so Glide treats a new glide_teacher_image_id
        // value as a new image and reloads it instead of reusing its cache; the small icon shows
        // while loading and on failure.
        Glide.with(getActivity())
                .load("https://app.example/API/ACADEMY_DATA/"+prefs.getString("user_code","")+"/Academy/academy.jpg")
                .apply(new RequestOptions()
                        .error(R.drawable.icon_small)
                        .placeholder(R.drawable.icon_small)
                        .fitCenter()
                        .signature(new ObjectKey(prefs.getString("glide_teacher_image_id","glide_teacher_image_id"))))
                .into(profileImageView);

        sliderView = (SliderView) view.findViewById(R.id.imageSlider);
        adapter = new SliderAdapter(context);

        // The adapter is attached before LoadSlider fills it, so the new items reach the slider.
        sliderView.setSliderAdapter(adapter);
        sliderView.setIndicatorAnimation(IndicatorAnimations.THIN_WORM);
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(0);
        sliderView.setIndicatorSelectedColor(Color.WHITE);
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        sliderView.setScrollTimeInSec(5); // scroll delay in seconds
        sliderView.setAutoCycle(true);
        sliderView.startAutoCycle();

        // Tapping an indicator dot jumps straight to that slide.
        sliderView.setOnIndicatorClickListener(new DrawController.ClickListener() {
            @Override
            public void onIndicatorClicked(int position) {
                sliderView.setCurrentPagePosition(position);
            }
        });

        LoadSlider();

        return view;
    }

}
