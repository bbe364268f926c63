/*
 * Shows a bottom-anchored dialog that lists export resolutions with an estimated file size for
 * each, and writes the chosen resolution and bitrate into the VideoProject before passing it to a
 * VideoQualityOnExportListener. onCreate builds one QualityBean per DpiLevel (fewer on medium or
 * low phones), fills each through setMbps, reverses the list and hands it to the ListAdapter. The
 * adapter's constructor applies a default row to the project. After that, either a row tap or the
 * export button passes the project on. setExportListener should be called before any row is
 * tapped, since the row handler calls the listener directly.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;
import com.pribelio.glitch.start.creator.iap.SubsActivity;
import com.pribelio.glitch.start.creator.iap.SubsUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.core.DpiLevel;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

public class VideoQualityDialog2 extends Dialog {

    //点击导出按钮的接口
    public interface VideoQualityOnExportListener{
        /**
         * Receives the project after its dpi and bitrate have been set, either from the default
         * row or from the tapped row.
         */
        void onExport(VideoProject videoProject);
    }

    //根布局
    private View rootLayout;
    //导出按钮
    private View btnExport;
    //清晰度列表
    private ListView listView;

    /**
     * Project duration, read once in the constructor; setMbps divides it by 1000 to get seconds
     * when it estimates the size.
     */
    private long time;

    //清晰度实体类列表
    private List<QualityBean> dpiItems;

    //最小码流
    private int minMbps=100*1000;


    //点击导出按钮的接口
    private VideoQualityOnExportListener exportListener;

    /**
     * Shared with the adapter, which writes the dpi, bitrate and frame limit into it.
     */
    private VideoProject videoProject;

    /**
     * The theme goes straight to Dialog, and the duration is captured now, so later changes to the
     * project do not alter the size estimates.
     */
    public VideoQualityDialog2(Context context,VideoProject videoProject,int themeResId) {
        super(context, themeResId);
        this.time=videoProject.getDuration();;
        this.videoProject=videoProject;
    }

    /**
     * Fills in the bitrate, estimated size and display name for the bean's DpiLevel and returns
     * the same bean. The bitrate expression adds and subtracts minMbps, so it always equals the
     * level's own bitrate.
     */
    private QualityBean setMbps(QualityBean mbpsBean) {
        float mbps=((float) mbpsBean.dpi.bitrate-minMbps)*1.0f+minMbps;
        mbpsBean.setHighOutBitrate(Math.round(mbps));
        // 估算导出文件大小（MB）
        mbps=mbps/1000000f*time/1000f/8f;
        // Size in MB is bitrate / 1e6 * seconds / 8. For example, 4,000,000 over 30000 ms gives 4
        // * 30 / 8 = 15.00, shown as "15.00M". Rounding mode 0 rounds away from zero at two
        // decimals.
        mbps=new BigDecimal(mbps).setScale(2,0).floatValue();
        mbpsBean.setSzie(String.format(Locale.US, "%.2f",mbps)+"M");
        int dpi=mbpsBean.dpi.resolution;
        int resId= IdController.getIntstring("save_pixel");
        // Only resolutions 1080, 720, 480 and 320 get a name; any other resolution leaves the name
        // null.
        if(dpi==1080){
            mbpsBean.setName("Full HD 1080"+getContext().getResources().getString(resId));
        }else if(dpi==720){
            mbpsBean.setName("HD 720"+getContext().getResources().getString(resId));
        }else if(dpi==480){
            mbpsBean.setName("Normal 480"+getContext().getResources().getString(resId));
        }
        else if (dpi==320){
            mbpsBean.setName("320"+getContext().getResources().getString(resId));
        }

        return mbpsBean;
    };

    /**
     * Stretches the window to full width, pins it to the bottom and makes the window background
     * transparent so the layout's own background shows; onCreate calls it after setContentView.
     */
    public void initWindow(){
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_quality2);
        initWindow();

        rootLayout = findViewById(R.id.root_layout);
        btnExport = findViewById(R.id.btn_export);
        listView= (ListView) findViewById(R.id.quality_list);

        dpiItems = new ArrayList<>();

        int s=0;
        for(VideoPart p : videoProject.getVideoParts()){
            int ds = Math.min(p.getVideoWidth(), p.getVideoHeight());
            if(ds>s){
                s=ds;
            }
        }

        // Each of the medium-phone and low-phone flags drops one level from the end of
        // DpiLevel.values(), so lower-end devices lose the last-declared levels.
        int count=DpiLevel.values().length;
        if(VideoApplication.isMediumPhone){
            --count;
        }
        if(VideoApplication.isLowPhone){
            --count;
        }

        for(int i=0;i<count;i++){
            DpiLevel dpi = DpiLevel.values()[i];
            QualityBean bean=new QualityBean();
            bean.dpi=dpi;
            dpiItems.add(setMbps(bean));
        }

        // When count is zero or below, no level is built, so DPI_320 is added as the fallback.
        if(dpiItems.size()==0){
            QualityBean bean=new QualityBean();
            bean.dpi=DpiLevel.DPI_320;
            dpiItems.add(setMbps(bean));
        }

        for (int i = 0; i < dpiItems.size(); i++) {
            if (dpiItems.get(i).getName()==null||dpiItems.get(i).getName().equals("")){
                dpiItems.remove(i);
            }
        }

        // Reverses the list so the last-built level becomes row 0. The adapter treats rows 0 and 1
        // as subscription levels and row 2 as the default.
        List<QualityBean> copy = new ArrayList<>();
        for (int i = 0; i < dpiItems.size(); i++) {
            copy.add(dpiItems.get(dpiItems.size() - i - 1));
        }
        dpiItems = copy;

        final ListAdapter adapter = new ListAdapter(getContext(), dpiItems);
        listView.setAdapter(adapter);

        // A tap anywhere on the root layout closes the dialog.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Exports with whatever dpi and bitrate the project holds: the adapter's default until a
        // row tap changes it.
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(exportListener!=null){
                    exportListener.onExport(videoProject);
                }
            }
        });
    }



    public void setExportListener(VideoQualityOnExportListener exportListener) {
        this.exportListener = exportListener;
    }

    /**
     * Highlights and applies levels on row taps. Its constructor already changes the project and
     * reads from the list, so the list must not be empty when it is built.
     */
    private class ListAdapter extends BaseAdapter {
        private Context context;
        List<QualityBean> lists;
        /**
         * Rows at selectPos are drawn in amber; the project default set below is this row, or the
         * last one when the list is shorter.
         */
        public int selectPos = 2;

        public ListAdapter(Context context, List<QualityBean> lists) {
            this.context = context;
            this.lists = lists;
            // Until a row is tapped, the project uses the highlighted level, its bitrate and a
            // frame limit of 10, so the export button gives no level that needs a subscription.
            QualityBean first = lists.get(Math.min(selectPos, lists.size() - 1));
            videoProject.setDpi(first.dpi);
            videoProject.setVideoBitrate(first.getHighOutBitrate());
            videoProject.setFrameLimit(10);
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_dip_layout, null);
            final TextView tv = (TextView) view.findViewById(R.id.video_dpi_txt);
            final TextView tv1 = (TextView) view.findViewById(R.id.video_size_txt);
            final ImageView icVip = (ImageView) view.findViewById(R.id.ic_vip);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPos = position;
                    // For users without a subscription, rows 0 and 1 open SubsActivity and leave
                    // the project unchanged, though selectPos still moves the highlight there.
                    // Subscribers fall through to the case 2/3 code, which applies the row and
                    // exports at once. Rows 4 and beyond only move the highlight.
                    switch (position) {
                        case 0:
                        case 1:
                            // 前两项需要订阅
                            if (!SubsUtils.isSubscriptions(context)) {
                                context.startActivity(new Intent(context, SubsActivity.class));
                                break;
                            }
                        case 2:
                        case 3:
                            videoProject.setDpi(lists.get(selectPos).dpi);
                            videoProject.setVideoBitrate(lists.get(selectPos).getHighOutBitrate());
                            exportListener.onExport(videoProject);
                    }
                    // Redraws every row so the amber highlight follows selectPos.
                    notifyDataSetChanged();
                }
            });

            // The VIP badge marks the same two rows that the click handler gates behind a
            // subscription.
            if (position == 0 || position == 1){
                icVip.setVisibility(View.VISIBLE);
            }else {
                icVip.setVisibility(View.GONE);
            }

            tv.setText(lists.get(position).getName());
            tv1.setText(lists.get(position).getSzie());
            tv.setTypeface(VideoApplication.DialogFont);
            tv1.setTypeface(VideoApplication.DialogFont);

            if (position == selectPos) {
                tv.setTextColor(Color.parseColor("#FFC107"));
                tv1.setTextColor(Color.parseColor("#FFC107"));
            } else {
                tv.setTextColor(Color.parseColor("#0f1014"));
                tv1.setTextColor(Color.parseColor("#0f1014"));
            }

            return view;
        }
    }

    /**
     * One row of the list: its DpiLevel, the bitrate applied on selection, and the size label
     * (szie) and display name that setMbps sets. It is a non-static inner class, so it needs a
     * dialog instance to create.
     */
    public class QualityBean {

        private String name;
        private String szie;
        private int highOutBitrate;
        public DpiLevel dpi;

        public QualityBean() {
        }

        public QualityBean(String name, String szie) {
            this.name = name;
            this.szie = szie;
        }

        public int getHighOutBitrate() {
            return highOutBitrate;
        }

        public void setHighOutBitrate(int highOutBitrate) {
            this.highOutBitrate = highOutBitrate;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSzie(String szie) {
            this.szie = szie;
        }

        public String getName() {
            return name;
        }

        public String getSzie() {
            return szie;
        }
    }

}
