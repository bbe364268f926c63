/*
 * Home screen: once a permission check passes, it wires the buttons that open the gallery,
 * settings, camera, subscription and one-video tools, and on every resume it reloads the saved
 * project drafts on an io thread and lists them. The static mainActivity field lets other screens
 * reach the live instance; it is set in initViews and cleared in onDestroy. A draft row opens the
 * editor with project type 4 after putting the draft in ProjectDraftHolder, or opens a menu to
 * edit, delete or share. Both the storage result and the camera-and-audio result arrive in
 * onRequestPermissionsResult, told apart by request code.
 */
package com.pribelio.glitch.start.creator.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.ads.IntersAdCtr;
import com.pribelio.glitch.start.creator.framgent.FindVideoFragment;
import com.pribelio.glitch.start.creator.iap.SubsActivity;
import com.pribelio.glitch.start.creator.iap.SubsUtils;
import com.pribelio.glitch.start.creator.popups.MenuDraftDialog;
import com.pribelio.glitch.start.creator.popups.RemoveAdDialog;
import com.pribelio.glitch.start.creator.utils.Contants;
import com.pribelio.glitch.start.creator.utils.PermissionUtils;
import com.pribelio.glitch.start.creator.utils.PermissionsHelper;
import com.pribelio.glitch.start.creator.utils.ControlFile;
import com.pribelio.glitch.start.creator.widgets.adapters.DraftAdapter;
import com.pribelio.glitch.start.creator.widgets.adapters.ListDraftAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;

public class MainActivity extends FragmentActivity implements PermissionsHelper.PermissionsListener, View.OnClickListener {
    private View btnCreateVideo;
    private View btnMyStudio;
    /**
     * Request code that separates the camera-and-audio result from the REQUEST_PREVIEW_CODE result
     * in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSIONS = 931;
    private static final int REQUEST_PREVIEW_CODE = 1001;
    private LinearLayout lnMoreApp, lnVideoAds, lnSpeed, lnReverse;
    private View imgSetting;
    private ImageView imgSubs;
    /**
     * Set only in initViews and nulled in onDestroy. getInstance therefore returns null before the
     * permission check passes and after destruction, so callers must check for null.
     */
    private static MainActivity mainActivity;

    public static MainActivity getInstance() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Contants.setFirstInstall(this, true);
        // Views and the ad listener are wired once the permission check passes, at once or in the
        // REQUEST_PREVIEW_CODE result.
        if (PermissionUtils.isPermission(REQUEST_PREVIEW_CODE, this)) {
            initViews();
            initListenerAds();
        }
    }

    /**
     * Every clickable view routes to onClick, which tells them apart by reference. Each field must
     * be assigned here before a click can arrive.
     */
    private void initViews() {
        mainActivity = this;
        btnCreateVideo = findViewById(R.id.btn_create_video);
        btnMyStudio = findViewById(R.id.btn_my_studio);
        imgSetting = findViewById(R.id.layout_setting);
        lnMoreApp = findViewById(R.id.ln_show_camera);
        lnVideoAds = findViewById(R.id.ln_show_cut);
        lnSpeed = findViewById(R.id.ln_show_speed);
        lnReverse = findViewById(R.id.ln_show_reverse);
        imgSubs = findViewById(R.id.img_sub);
        // The subscription icon shows only for non-subscribers. It is checked only when views are
        // wired, not on resume.
        if (SubsUtils.isSubscriptions(this)) {
            imgSubs.setVisibility(View.GONE);
        } else {
            imgSubs.setVisibility(View.VISIBLE);
        }
        imgSetting.setOnClickListener(this);
        lnMoreApp.setOnClickListener(this);
        btnCreateVideo.setOnClickListener(this);
        btnMyStudio.setOnClickListener(this);
        lnVideoAds.setOnClickListener(this);
        lnSpeed.setOnClickListener(this);
        lnReverse.setOnClickListener(this);
        imgSubs.setOnClickListener(this);
    }

    /**
     * Creates an IntersAdCtr whose dismiss callback, for "param_export_video", resumes the export
     * in EditVideoActivity with that screen's saved myVideoExport and videoQualityDialog2. Any
     * other param does nothing.
     */
    private void initListenerAds() {
        new IntersAdCtr(this, new IntersAdCtr.callBacksInterstitialAds() {
            @Override
            public void onDismiss(String param) {
                switch (param) {
                    case "param_export_video":
                        // Skips the call if the editor is gone or has no pending export.
                        if (EditVideoActivity.getInstance() != null && EditVideoActivity.getInstance().myVideoExport != null) {
                            EditVideoActivity.getInstance().funcExportVideo(EditVideoActivity.getInstance().myVideoExport, EditVideoActivity.getInstance().videoQualityDialog2);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Runs on every return to this screen so drafts saved or deleted elsewhere appear.
     * initListDraft looks up its own views, so it does not depend on initViews having run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initListDraft();
    }

    private ArrayList<DraftAdapter.ProjectDraftDraft> draftManagers;
    private ListDraftAdapter draftAdapter;
    private RecyclerView rvListDraft;
    private TextView tvTitleDraft;

    /**
     * Each call makes a fresh list and stores it in draftManagers. The io thread fills it, and the
     * main thread gets that same object in onNext and builds a new adapter on it.
     */
    private void initListDraft() {
        tvTitleDraft = findViewById(R.id.tv_title_draft);
        rvListDraft = findViewById(R.id.rv_list_draf);
        final ArrayList<DraftAdapter.ProjectDraftDraft> loadList = new ArrayList<>();
        draftManagers = loadList;
        // Load the saved drafts off the main thread
        ObservableOnSubscribe<ArrayList<DraftAdapter.ProjectDraftDraft>> observableOnSubscribe = new ObservableOnSubscribe<ArrayList<DraftAdapter.ProjectDraftDraft>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<DraftAdapter.ProjectDraftDraft>> emitter) {
                ProjectDraftManager.getInstance().searchNativeDrafts();
                loadList.clear();
                for (int i = 0; i < ProjectDraftManager.getInstance().getCount(); i++) {
                    loadList.add(new DraftAdapter.ProjectDraftDraft(ProjectDraftManager.getInstance().getDraft(i), 0));
                }
                emitter.onNext(loadList);
                emitter.onComplete();
            }
        };
        Observable<ArrayList<DraftAdapter.ProjectDraftDraft>> observable = Observable.create(observableOnSubscribe);
        Observer<ArrayList<DraftAdapter.ProjectDraftDraft>> observer = new Observer<ArrayList<DraftAdapter.ProjectDraftDraft>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<DraftAdapter.ProjectDraftDraft> listDraft) {
                // The heading shows only when at least one draft exists.
                if (listDraft.size() > 0) {
                    tvTitleDraft.setVisibility(View.VISIBLE);
                } else {
                    tvTitleDraft.setVisibility(View.GONE);
                }
                // The click callbacks capture listDraft, so each position indexes the list this
                // adapter was built on.
                draftAdapter = new ListDraftAdapter(MainActivity.this, listDraft);
                draftAdapter.setOnClickItemFolder(new ListDraftAdapter.onClickItemDraft() {
                    @Override
                    public void onClick(int position) {
                        Intent intent = new Intent(MainActivity.this, EditVideoActivity.class);
                        intent.putExtra("project_type_key", 4);
                        // The chosen draft is stored in ProjectDraftHolder before the editor
                        // starts.
                        ProjectDraftHolder.SetProjectDraft(listDraft.get(position).getProjectDraft());
                        startActivity(intent);

                    }

                    @Override
                    public void onClickMenuItem(int position) {
                        MenuDraftDialog menuDraftDialog = new MenuDraftDialog(MainActivity.this);
                        menuDraftDialog.setOnClickMenuItem(new MenuDraftDialog.onClickMenuItem() {
                            @Override
                            public void onClickEditVideo() {
                                Intent intent = new Intent(MainActivity.this, EditVideoActivity.class);
                                intent.putExtra("project_type_key", 4);
                                ProjectDraftHolder.SetProjectDraft(listDraft.get(position).getProjectDraft());
                                startActivity(intent);
                                menuDraftDialog.dismiss();
                            }

                            @Override
                            public void onClickDeleteVideo() {
                                // The adapter deletes the draft. The heading is then re-checked on
                                // listDraft so it hides if that list is now empty.
                                draftAdapter.deleteProjectDraft(listDraft.get(position).getProjectDraft(), position);
                                if (listDraft.size() > 0) {
                                    tvTitleDraft.setVisibility(View.VISIBLE);
                                } else {
                                    tvTitleDraft.setVisibility(View.GONE);
                                }
                                menuDraftDialog.dismiss();
                            }

                            @Override
                            public void onClickShareVideo() {
                                // Shares the file at the draft's saved video path.
                                ControlFile.funcShareFile(MainActivity.this, listDraft.get(position).getProjectDraft().getSaveVideoPath());
                                menuDraftDialog.dismiss();
                            }
                        });
                        menuDraftDialog.show();
                    }
                });
                rvListDraft.setVisibility(View.VISIBLE);
                // The layout manager and adapter are set again on every reload, replacing the
                // previous adapter.
                rvListDraft.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                rvListDraft.setAdapter(draftAdapter);
                draftAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                tvTitleDraft.setVisibility(View.GONE);
                rvListDraft.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {

            }
        };
        // The draft search and getDraft calls run on the io scheduler, and all view changes in the
        // observer run on the main thread.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    private void showCameraView() {
            onAddCameraClicked();
    }


    /**
     * Collects only the permissions not yet granted out of CAMERA and RECORD_AUDIO and asks for
     * just those. For example, with camera granted and audio not, only RECORD_AUDIO is requested.
     * If both are held, the camera screen opens directly.
     */
    public void onAddCameraClicked() {
        // Runtime permissions apply from M, so below API 23 the camera screen opens with no
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            List<String> permissionsToRequest = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = ActivityCompat.checkSelfPermission(MainActivity.this, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(permission);
                }
            }
            if (!permissionsToRequest.isEmpty()) {
                ActivityCompat.requestPermissions(MainActivity.this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), REQUEST_CAMERA_PERMISSIONS);
            } else {
                addCamera();
            }
        } else {
            addCamera();
        }
    }

    /**
     * These two PermissionsListener callbacks have empty bodies, so they have no effect.
     */
    @Override
    public void onPermissionsSatisfied() {
    }

    @Override
    public void onPermissionsFailed(String[] permissions) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PREVIEW_CODE) {
            // Only the first entry is examined, and only when it is WRITE_EXTERNAL_STORAGE. Any
            // other result under this code leaves the screen unwired.
            if (grantResults.length > 0 && permissions[0].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initViews();
                    initListenerAds();
                } else {
                    // On denial, the same check as in onCreate runs again.
                    PermissionUtils.isPermission(REQUEST_PREVIEW_CODE, this);
                }
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
            int notGranted = 0;
            int granted = 0;
            for (int i = 0; i < permissions.length; i++) {
                // Permissions for which a rationale would be shown are skipped and counted in
                // neither total. The camera therefore opens only if every entry is granted. For
                // example, camera granted and audio denied with rationale gives granted 1 of 2 and
                // a toast. An interrupted request comes back with no entries and opens nothing.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                        granted++;
                    } else {
                        notGranted++;
                    }
            }
            if (notGranted == 0) {
                if (granted == permissions.length && granted > 0) {
                    addCamera();
                } else {
                    Toast.makeText(this, "Not Permission!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Not Permission!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Request codes not handled here go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void addCamera() {
        Intent intent = new Intent(this, CameraViewsActivity.class);
        startActivity(intent);
    }

    /**
     * Create video and My studio both open VideoManageActivity and differ only in the
     * gallery_type_key they pass.
     */
    @Override
    public void onClick(View view) {
        if (view == btnCreateVideo) {
            Intent intent = new Intent(this, VideoManageActivity.class);
            intent.putExtra("gallery_type_key", 20);
            startActivity(intent);
        } else if (view == btnMyStudio) {
            Intent intent = new Intent(this, VideoManageActivity.class);
            intent.putExtra("gallery_type_key", 19);
            startActivity(intent);
        } else if (view == imgSetting) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if (view == lnMoreApp) {
            showCameraView();
        } else if (view == lnVideoAds || view == lnSpeed || view == lnReverse) {
            // the one-video jobs: the gallery stores the picked video and opens the job's screen
            Intent intent = new Intent(this, VideoManageActivity.class);
            // Speed maps to START_SPEED_ACTIVITY and reverse to START_REVERSED_ACTIVITY. The
            // remaining case, lnVideoAds, falls through to START_MP3_ACTIVITY.
            intent.putExtra("gallery_type_key", view == lnSpeed ? FindVideoFragment.START_SPEED_ACTIVITY
                    : view == lnReverse ? FindVideoFragment.START_REVERSED_ACTIVITY : FindVideoFragment.START_MP3_ACTIVITY);
            startActivity(intent);
        } else if (view == imgSubs) {
            startActivity(new Intent(this, SubsActivity.class));
        }
    }

    /**
     * finishAffinity also closes the activities below this one in the same task, so back leaves
     * the app's stack.
     */
    @Override
    public void onBackPressed() {
        finish();
        finishAffinity();
    }

    /**
     * Clearing the static reference stops getInstance from returning a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainActivity = null;
        RemoveAdDialog.onDestroyBp();
    }
}
