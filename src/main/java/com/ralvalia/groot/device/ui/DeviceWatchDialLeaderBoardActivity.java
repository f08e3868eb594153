/*
 * Shows a ranking of watch dials for the current device. initData calls loadDialRank, which
 * requests the ranking for the device's pid. The first three results fill the podium images and
 * the fields that remember them, and any further results are copied into dialList, the list the
 * RecyclerView adapter was built on. Tapping a podium image passes the remembered dial to
 * openDialDetail, which starts the detail screen.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.device.model.entity.DeviceDialMarketResult;
import com.ralvalia.groot.device.ui.adapter.DialLeaderBoardAdapter;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeviceWatchDialLeaderBoardActivity extends BaseDeviceActivity implements View.OnClickListener{
    public RyImageView firstImageView,secondImageView,thirdImageView;
    /**
     * Stay null until loadDialRank fills them; a tap on a podium image that has no dial behind it
     * reaches openDialDetail's null branch and only logs.
     */
    public DeviceDialMarketResult.Res.DialInfo firstDial,secondDial,thirdDial;
    /**
     * The adapter keeps this same list, so loadDialRank changes it in place and then notifies the
     * adapter; assigning a new list here would leave the adapter showing the old one.
     */
    public List<DeviceDialMarketResult.Res.DialInfo> dialList=new ArrayList<>();
    public RyRecyclerView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activityDeviceWatchDialLeaderBoard,false,true);
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        // Both branches are empty, so device state changes have no effect on this screen.
        switch (state) {
            case CONNECTED:
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        RyImageView back=(RyImageView) findViewById(R.id.titleBarBack);
        RyTextView titleTv=(RyTextView) findViewById(R.id.titleBarTitle);
        findViewById(R.id.titleBarLayout).setBackgroundColor(Color.TRANSPARENT);
        back.setImageResource(R.drawable.backIcon);

        titleTv.setText(getString(R.string.dialLeaderBoardTitle));
        titleTv.setTextColor(ResourceLoader.getColor(context,R.color.titleTextColor));
        RyImageView firstRankBadge=(RyImageView) findViewById(R.id.firstRankBadge);
        firstImageView=(RyImageView) findViewById(R.id.firstDialImage);
        RyImageView secondRankBadge=(RyImageView) findViewById(R.id.secondRankBadge);
        secondImageView=(RyImageView) findViewById(R.id.secondDialImage);
        RyImageView thirdRankBadge=(RyImageView) findViewById(R.id.thirdRankBadge);
        thirdImageView=(RyImageView) findViewById(R.id.thirdDialImage);

        listView=(RyRecyclerView) findViewById(R.id.recyclerView);
        listView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is created once here, before any data arrives, and starts with an empty
        // dialList.
        DialLeaderBoardAdapter adapter=new DialLeaderBoardAdapter(dialList);
        listView.setAdapter(adapter);

        // The activity is the single click listener, and onClick tells the four views apart by id.
        back.setOnClickListener(this);
        firstImageView.setOnClickListener(this);
        secondImageView.setOnClickListener(this);
        thirdImageView.setOnClickListener(this);

        adapter.setDevice(getCurrentDevice());
    }

    @Override
    public void initData() {
        loadDialRank();
    }

    public final void loadDialRank() {
        showLoadingDialog(getString(R.string.loading));
        // The request depends on getCurrentDevice() returning a device here; the callback below
        // writes to the views and fields set up in initView.
        DeviceModuleApi.getDialRank(getCurrentDevice().getPid(), new AsyncCallback<RestResult<List<DeviceDialMarketResult.Res.DialInfo>>, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logInfo(logTag, "getDialMarketList onFailure = " + error);
                dismissLoadingDialogOnUi();
                // On failure only the ranked list is hidden; the podium images and remembered
                // dials keep whatever they held before.
                listView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(RestResult<List<DeviceDialMarketResult.Res.DialInfo>> response) {
                dismissLoadingDialogOnUi();
                // A null response only dismisses the loading dialog and leaves every view as it
                // was.
                if (response != null) {
                    Logger.logInfo(logTag, "getDialRankList onSuccess = " + GSON.toJson(response.getResult()));
                    List<DeviceDialMarketResult.Res.DialInfo> result = response.getResult();
                    if (result != null) {
                        // The first three dials go to the podium images, the rest to the list
                        if (result.size()>=3){
                            firstDial=result.get(0);
                            secondDial=result.get(1);
                            thirdDial=result.get(2);
                            ImageLoader.loadRoundedUrlWithPlaceholder(context, firstImageView, firstDial.getAppExhibit(), R.drawable.dialPlaceholder,17);
                            ImageLoader.loadRoundedUrlWithPlaceholder(context, secondImageView, secondDial.getAppExhibit(), R.drawable.dialPlaceholder,17);
                            ImageLoader.loadRoundedUrlWithPlaceholder(context, thirdImageView, thirdDial.getAppExhibit(), R.drawable.dialPlaceholder,17);
                            // For example, with 5 results, indices 0 to 2 fill the podium and
                            // subList(3, 5) puts 2 rows in the list; with exactly 3 results the
                            // list is neither cleared nor shown or hidden here.
                            if (result.size()>3){
                                // Clearing before addAll makes a reload replace the rows rather
                                // than append to them.
                                dialList.clear();
                                dialList.addAll(result.subList(3,result.size()));
                                listView.setVisibility(View.VISIBLE);
                                if (listView.getAdapter()!=null) {
                                    listView.getAdapter().notifyDataSetChanged();
                                }
                            }
                        } else {
                            // With 0 results no podium image is loaded; with 1 or 2 results only
                            // those slots are filled. In every case below three the list is
                            // cleared and hidden.
                            if (result.size()==1){
                                firstDial=result.get(0);
                                ImageLoader.loadRoundedUrlWithPlaceholder(context, firstImageView, firstDial.getAppExhibit(), R.drawable.dialPlaceholder,17);
                            }else if (result.size()==2){
                                firstDial=result.get(0);
                                secondDial=result.get(1);
                                ImageLoader.loadRoundedUrlWithPlaceholder(context, firstImageView, firstDial.getAppExhibit(), R.drawable.dialPlaceholder,17);
                                ImageLoader.loadRoundedUrlWithPlaceholder(context, secondImageView, secondDial.getAppExhibit(), R.drawable.dialPlaceholder,17);
                            }
                            dialList.clear();
                            listView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.titleBarBack){
            onBackPressed();
        }else if (view.getId()==R.id.firstDialImage){
            openDialDetail(firstDial);
        }else if (view.getId()==R.id.secondDialImage){
            openDialDetail(secondDial);
        }else if (view.getId()==R.id.thirdDialImage){
            openDialDetail(thirdDial);
        }
    }

    /**
     * Wraps the single dial in an ArrayList, which passes it through the Serializable overload of
     * putExtra, so the dial objects must be serializable for the intent to be written. The dial's
     * id is sent as a separate extra next to the list.
     */
    public final void openDialDetail(DeviceDialMarketResult.Res.DialInfo item) {
        if (item != null) {
            ArrayList<DeviceDialMarketResult.Res.DialInfo> dials = new ArrayList<>();
            dials.add(item);
            Intent intent = new Intent(context, DeviceWatchDialDetailsActivity.class);
            intent.putExtra("dial_list", dials);
            intent.putExtra("dial_id", item.getId());
            // The activity is started from context and not from this activity.
            context.startActivity(intent);
        } else {
            Logger.logInfo(logTag, "item == null");
        }
    }
}
