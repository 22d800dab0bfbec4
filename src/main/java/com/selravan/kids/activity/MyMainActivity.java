/*
 * Main map screen. It loads the user's terminals, first from cached preferences and then from the
 * server, and shows them in a side-menu gallery, a pull-down list and the title bar. For the
 * selected terminal it drives locating, periodic location polling, track playback, calling and
 * monitoring. Server replies and worker-thread results come back as messages on mainHandler, while
 * locationHandler runs the self-rescheduling 60-second polling loop. Shared state lives in static
 * AppConfig fields: terminalList and terminalInfoMap are filled in parallel by index, and a null
 * currentTerminal means all-terminals mode. Most methods rely on the views and mapController that
 * onMapLoaded looks up, so that callback must have run first.
 */
package com.selravan.kids.activity;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selravan.kids.entity.TraceTermina;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.AppLog;
import com.selravan.kids.extra.DateUtil;
import com.selravan.kids.extra.DensityUtil;
import com.selravan.kids.extra.FilePaths;
import com.selravan.kids.extra.LocationCallback;
import com.selravan.kids.extra.LocationRequester;
import com.selravan.kids.extra.MapController;
import com.selravan.kids.extra.MenuAnimator;
import com.selravan.kids.extra.NetClient;
import com.selravan.kids.extra.PrefUtil;
import com.selravan.kids.extra.SafeHandler;
import com.selravan.kids.extra.TerminalUtil;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.chat.ChatMessageDao;
import com.selravan.kids.extra.chooseterminalgallery.ChooseTerminalGallery;
import com.selravan.kids.extra.chooseterminalgallery.TerminalGallery;
import com.selravan.kids.extra.chooseterminalgallery.TerminalIconAdapter;
import com.selravan.kids.extra.datepicker.DateTimePickerDialog;
import com.selravan.kids.extra.db.DB;
import com.selravan.kids.extra.dialog.ConfirmDialog;
import com.selravan.kids.extra.dialog.DialogListener;
import com.selravan.kids.extra.dialog.KickDialog;
import com.selravan.kids.extra.dialog.MapTypeDialog;
import com.selravan.kids.extra.dialog.UpdateDialog;
import com.selravan.kids.extra.dialog.UpdateDialogListener;
import com.selravan.kids.extra.net.GetNewAppParams;
import com.selravan.kids.extra.net.GetNewAppResult;
import com.selravan.kids.extra.net.LocationParams;
import com.selravan.kids.extra.net.LocationParamsPlus;
import com.selravan.kids.extra.net.LocationResult;
import com.selravan.kids.extra.net.LocusParams;
import com.selravan.kids.extra.net.LocusResult;
import com.selravan.kids.extra.net.LoginParams;
import com.selravan.kids.extra.net.LoginResult;
import com.selravan.kids.extra.net.QueryStepCountParams;
import com.selravan.kids.extra.net.QueryStepCountResult;
import com.selravan.kids.extra.net.QueryUserTerminalInfoParams;
import com.selravan.kids.extra.net.QueryUserTerminalInfoResult;
import com.selravan.kids.extra.net.SetMonitorParams;
import com.selravan.kids.extra.net.SetMonitorResult;
import com.selravan.kids.extra.net.TerminalConfigResult;
import com.selravan.kids.extra.net.TerminalListParams;
import com.selravan.kids.extra.net.TerminalListResult;
import com.selravan.kids.extra.net.UserReadResult;
import com.selravan.kids.extra.push.KickListener;
import com.selravan.kids.extra.push.MainService;
import com.selravan.kids.extra.push.MyContentProvider;
import com.selravan.kids.extra.push.PushDataQueries;
import com.selravan.kids.extra.push.PushListener;
import com.selravan.kids.extra.receiver.NetworkReceiver;
import com.selravan.kids.extra.view.LocusPanelView;
import com.selravan.kids.extra.view.MonitorTipView;
import com.selravan.kids.extra.view.NetworkWarningView;
import com.selravan.kids.extra.view.PullRefreshView;
import com.selravan.kids.extra.view.TerminalListView;
import com.selravan.kids.extra.view.TipView;
import com.selravan.kids.fragment.MapFragment;
import com.selravan.kids.nav.MapNavigator;
import com.selravan.kids.resideMenu.ResideMenu;
import com.selravan.kids.resideMenu.ResideMenuItem;
import com.selravan.kids.service.DownloadService;
import com.selravan.kids.view.WaitDialog;
import com.selravan.kids.yc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.nineoldandroids.view.ViewHelper;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;
import net.youmi.android.banner.AdViewListener;

import rx.functions.Action1;

/**
 * Acts as the click listener for the title, side-menu and track-panel views, the gallery's
 * animation callback (playMenuAnimation and onDone), the kick listener registered with the push
 * service binder, and the map fragment's loaded callback, which is where all view lookups and the
 * first terminal load happen.
 */
public class MyMainActivity extends FragmentActivity implements View.OnClickListener,
        ChooseTerminalGallery.AnimationHandler, KickListener,
        MapFragment.OnMapLoadedListener {

    ImageView helpButton;
    TextView startTimeText, stopTimeText;
    ImageView busSwitch, lineSwitch;
    /**
     * Track query range in yyyyMMddHHmmss form. showLocusPanel resets it to the whole of the
     * current day, the date pickers overwrite it with what they return, and the track confirm
     * button sends it in LocusParams.
     */
    String startTime, endTime;
    WaitDialog waitDialog;
    Context context;

    private View blueFootLayout;
    private View monitorButton;
    private TextView chatRedPoint;
    private View chatButton;
    private View mapBottomMiddle;
    private View titleMiddleLayout;
    private View fencingIndicator, alarmIndicator, silenceIndicator;
    private RadioButton phoneLocationButton;
    /**
     * Guards popupWindow: message 3, the menu opening and onDestroy dismiss the popup only while
     * this flag is set.
     */
    private boolean popupShowing;
    private PopupWindow popupWindow;
    private LinearLayout locusControlLayout;
    private SeekBar locusSeekBar;
    private ImageView locusPlayButton, locusPrevButton, locusNextButton;
    private MonitorTipView monitorTip;
    private FrameLayout mapContainer;
    private View closeAdButton;
    private TextView stepCountText;
    /**
     * Set when locationHandler handles message 0 and cleared when it handles message 2; onPause
     * uses it to choose between resumeTrackPending and resumeLocationPending.
     */
    private boolean trackingPending;
    /**
     * Current screen mode. setViewMode and a few reply handlers change it, and onResume reads it
     * to decide how location work restarts.
     */
    private ViewMode viewMode;
    private ChooseTerminalGallery terminalGallery;
    private TextView titleTerminalName;
    private ImageView titleTerminalIcon;
    private MapController mapController;
    private View bottomLayout;
    private Button bottomChangeButton;
    /**
     * True while a terminal-list request, or the terminal-info query that follows it, is in
     * flight. Most paths that start a list load check it first so two loads do not overlap. The
     * list and info reply handlers clear it.
     */
    private boolean terminalListLoading;
    private NetworkReceiver networkReceiver;
    /**
     * Set after a successful list or info reply, or when the activity is restored from saved
     * state. The login reply and the network receiver fetch the list only while it is false.
     */
    private boolean terminalListLoaded;
    /**
     * Parsed list held between the list reply (1004) and the info reply (1036). The info reply
     * promotes it to AppConfig.terminalList, so the list and the info map stay matched by index.
     */
    private List<TerminalListResult> pendingTerminals;
    private View titleRedPoint;
    /**
     * Number of IconLoadTask threads started by checkTerminalIcons that have not reported yet.
     * Each report (message 888) decrements it, and the gallery and list refresh only when it
     * reaches zero.
     */
    private int pendingIconCount;
    private ResideMenu resideMenu;
    private LinearLayout bottomRadioGroup;
    private PushListener pushBinder;
    private LocusPanelView locusPanel;
    private TerminalListView terminalListView;
    /**
     * True only for pull-to-refresh loads, so reply handlers know they must call onRefreshComplete
     * on the list view.
     */
    private boolean terminalListRefreshing;
    private TipView tipView;
    /**
     * Time of the last accepted scheduleRefresh call, used to rate-limit message 891.
     */
    private long lastLocationTime;
    /**
     * True between onPause and onResume. Location callbacks then skip map updates and defer
     * restarts through the resume flags.
     */
    private boolean inBackground;
    /**
     * Set when a polling loop was running as the screen was hidden. onResume restarts polling if
     * it is still set in the matching branch.
     */
    private boolean resumeLocationPending;
    private boolean resumeTrackPending;
    private View menuRedPoint;
    /**
     * Copy of currentTerminal taken when the side menu opens. On close and in onResume it is
     * compared by id to detect that a different terminal was picked.
     */
    private TerminalListResult lastTerminal;
    /**
     * Time of the last click that throttleClick let through.
     */
    private long lastClickTime;
    /**
     * Time of the last show or hide of the terminal list, used for its 600 ms debounce.
     */
    private long lastTerminalListTime;
    private NetworkWarningView networkWarningView;
    private View menuClickRing;
    private View leftLinkLine, rightLinkLine;
    /**
     * Single callback reused by the locate button. Each press retargets its terminalId. It is
     * cancelled when the selection changes, when a track query starts, when the user is kicked and
     * in onDestroy.
     */
    private LocationCallback locationCallback;
    private View locationButton, trackButton, callButton;
    private NotificationManager notificationManager;

    ResideMenuItem custodyItem, safezoneItem, numberSetItem, alarmItem;
    ImageView settingButton;
    ImageView updateButton;
    MapFragment mapFragment;
    TextView personNameText;
    TextView allTerminalText;
    /**
     * Row count for the terminal list. It holds the terminal count plus an "add" row, plus an
     * "all" row at the top when there are two or more terminals. So 0 terminals give 1 row, 1
     * gives 2, and 3 give 5.
     */
    int listItemCount;
    TerminalAdapter terminalAdapter;

    /**
     * Receives network replies, which arrive as the JSON string in msg.obj and are parsed by
     * NetClient. It also receives internal messages: 888 after an icon download, 889 after a step
     * count is saved, 890 with a polled location, 891 for the delayed refresh, and 3 and 5 for
     * delayed hides.
     */
    private SafeHandler mainHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Delayed popup dismissal. It checks destroyed because the message may arrive
                // after onDestroy.
                case 3:
                    if (popupShowing && !destroyed) {
                        popupWindow.dismiss();
                        popupShowing = false;
                    }
                    break;

                case 4:
                    if (!destroyed) {
                        hideTip();
                    }
                    break;

                case 5:
                    monitorTip.setVisibility(View.INVISIBLE);
                    break;

                case 250:
                    closeAdButton.setVisibility(View.VISIBLE);
                    break;

                // Each finished icon task lowers the counter, and only the last one rebuilds the
                // UI. With three downloads the gallery and list are refreshed once, on the third
                // message.
                case 888: {
                    pendingIconCount--;
                    if (pendingIconCount == 0) {
                        if (terminalAdapter != null) {
                            terminalAdapter.notifyDataSetChanged();
                        }
                        List<String> icons = buildIconList();
                        terminalGallery.setIcons(icons);
                        // With a selected terminal the title shows its name and freshly loaded
                        // icon, and the break skips the all-terminals title below.
                        if (AppConfig.currentTerminal != null) {
                            allTerminalText.setVisibility(View.GONE);
                            titleMiddleLayout.setVisibility(View.VISIBLE);
                            titleTerminalName.setText(TerminalUtil.getName(AppConfig.currentTerminal.terminalid));
                            Bitmap headImage = TerminalGallery.loadIcon(context,
                                    AppConfig.currentTerminal.userterminalid,
                                    TerminalUtil.getGender(AppConfig.currentTerminal.terminalid));
                            titleTerminalIcon.setImageBitmap(headImage);
                            break;
                        }
                        titleMiddleLayout.setVisibility(View.GONE);
                        allTerminalText.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                case 889: {
                    // Sent by StepCountTask after the count is stored in DB. The pedometer view is
                    // refreshed only if that terminal is still the selected one, because
                    // updatePedometer reads the stored value back.
                    String terminalId = (String) msg.obj;
                    if (AppConfig.currentTerminal != null
                            && AppConfig.currentTerminal.terminalid.equals(terminalId)) {
                        updatePedometer(terminalId);
                    }
                    break;
                }

                case 890: {
                    // Converts the device time to local time for that terminal before the marker
                    // is moved. Positions come from startLocationPolling callbacks running off the
                    // main thread.
                    LocationResult location = (LocationResult) msg.obj;
                    location.curdatetime = DateUtil.toLocalTime(location.terminalid, location.curdatetime);
                    mapController.updateLocation(location);
                    break;
                }

                case 891:
                    refreshLocations();
                    break;

                // Login reply. A state of 0 marks the session as logged in, stores the user id and
                // key, and starts the terminal-list fetch unless the list is already loaded or
                // loading.
                case 1002: {
                    String response = (String) msg.obj;
                    if (response != null && NetClient.getState(response) == 0) {
                        AppConfig.isLogin = true;
                        LoginResult result = NetClient.parseObject(LoginResult.class, response);
                        AppConfig.userId = result.userid;
                        AppConfig.userKey = result.userkey;
                        if (!terminalListLoaded && !terminalListLoading) {
                            terminalListLoading = true;
                            NetClient.request(mainHandler,
                                    new TerminalListParams(AppConfig.userKey, AppConfig.userId),
                                    getApplicationContext());
                        }
                    }
                    break;
                }

                case 1004: {
                    // The wait dialog is shown by most list loads, so it is closed before the
                    // reply is examined.
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    String response = (String) msg.obj;
                    if (response != null) {
                        if (NetClient.getState(response) == 0) {
                            // The parsed list stays pending until the info query succeeds. For
                            // each terminal, the fencing, alarm and silence counts are cached in
                            // preferences under the terminal id plus a suffix. updateIndicators
                            // and updateTerminalPanel read those values later.
                            pendingTerminals = (List<TerminalListResult>) NetClient.parseList(
                                    new TypeToken<List<TerminalListResult>>() {
                                    }.getType(), response);
                            if (!pendingTerminals.isEmpty()) {
                                String[] userTerminalIds = new String[pendingTerminals.size()];
                                for (int i = 0; i < userTerminalIds.length; i++) {
                                    TerminalListResult result = pendingTerminals.get(i);
                                    userTerminalIds[i] = result.userterminalid;
                                    if (result.icon != null) {
                                        PrefUtil.putInt(MyMainActivity.this,
                                                result.terminalid + "fencingCount", result.icon.fencing);
                                        PrefUtil.putInt(MyMainActivity.this,
                                                result.terminalid + "alarmCount", result.icon.alarm);
                                        PrefUtil.putInt(MyMainActivity.this,
                                                result.terminalid + "silenceCount", result.icon.silence);
                                    }
                                }
                                // Requests details for every terminal, in list order. The loading
                                // flag stays set, because the info reply (1036) ends this load.
                                NetClient.request(this,
                                        new QueryUserTerminalInfoParams(AppConfig.userKey, userTerminalIds), context);
                                break;
                            }
                            // Empty list: both cached JSON entries are blanked, the shared list
                            // and map are cleared, the UI is rebuilt for no terminals and the map
                            // markers are removed. Loading counts as finished in this case.
                            PrefUtil.putString(getApplicationContext(),
                                    "QueryUserTerminalInfoParams" + AppConfig.userId, "");
                            PrefUtil.putString(getApplicationContext(),
                                    "TerminalListParams" + AppConfig.userId, "");
                            AppConfig.terminalInfoMap.clear();
                            if (AppConfig.terminalList != null) {
                                AppConfig.terminalList.clear();
                            }
                            refreshTerminalList();
                            terminalListLoading = false;
                            terminalListLoaded = true;
                            if (terminalListRefreshing) {
                                terminalListRefreshing = false;
                                terminalListView.onRefreshComplete();
                            }
                            if (mapController != null) {
                                mapController.clearTerminals();
                            }
                            break;
                        }
                        // Non-zero state: only the loading and refresh flags are reset, and the
                        // cached data stays on screen.
                        terminalListLoading = false;
                        if (terminalListRefreshing) {
                            terminalListRefreshing = false;
                            terminalListView.onRefreshComplete();
                        }
                        break;
                    }
                    // No response at all: handled the same way as a failed state.
                    terminalListLoading = false;
                    if (terminalListRefreshing) {
                        terminalListRefreshing = false;
                        terminalListView.onRefreshComplete();
                    }
                    break;
                }

                case 1005: {
                    String response = (String) msg.obj;
                    if (response != null && NetClient.getState(response) == 0) {
                    }
                    break;
                }

                // Single location reply. On success the map zooms to level 15 and centres on the
                // fix. Whatever the outcome, message 2 is queued 60 seconds later, so polling
                // carries on, and the screen counts as in location mode.
                case 1008: {
                    String response = (String) msg.obj;
                    if (response != null) {
                        if (NetClient.getState(response) == 0) {
                            LocationResult result = NetClient.parseObject(LocationResult.class, response);
                            mapController.setZoom(15);
                            mapController.showLocation(result, true);
                        }
                    } else {
                        ToastUtil.show(getApplicationContext(), getString(R.string.app_no_connection));
                    }
                    locationHandler.sendEmptyMessageDelayed(2, 60000);
                    locating = true;
                    viewMode = ViewMode.location;
                    break;
                }

                // Track reply. A non-empty list switches to playback mode, installs the seek
                // listener, hides the ordinary markers and starts playback honouring the line
                // switch. An empty list shows a toast, zeroes the seek bar and returns to location
                // mode. A null response only shows the no-connection toast.
                case 1009: {
                    String response = (String) msg.obj;
                    if (response != null) {
                        if (NetClient.getState(response) == 0) {
                            List<LocusResult> locus = (List<LocusResult>) NetClient.parseList(
                                    new TypeToken<List<LocusResult>>() {
                                    }.getType(), response);
                            if (!locus.isEmpty()) {
                                setViewMode(ViewMode.locusplay);
                                locusPlayButton.setBackgroundResource(R.drawable.stop_select);
                                locusSeekBar.setOnSeekBarChangeListener(seekListener);
                                mapController.setMarkersVisible(false);
                                mapController.playLocus(locus, lineOn, locusSeekBar,
                                        locusPlayButton, locusPrevButton, locusNextButton);
                                break;
                            }
                            ToastUtil.show(getApplicationContext(), getString(R.string.not_track_info));
                            locusSeekBar.setMax(0);
                            setViewMode(ViewMode.location);
                        }
                        break;
                    }
                    ToastUtil.show(getApplicationContext(), getString(R.string.app_no_connection));
                    break;
                }

                // Terminal-info reply. Only on success does the pending list become the live list,
                // and only then are unread counts computed against it.
                case 1036: {
                    String response = (String) msg.obj;
                    if (response != null && NetClient.getState(response) == 0) {
                        terminalListLoaded = true;
                        AppConfig.terminalList = pendingTerminals;
                        pendingTerminals = null;
                        refreshMsgCounts();

                        // Entry i of the info list is assumed to belong to terminal i of the list.
                        // Both lists are cached as JSON under the user id so that
                        // loadCachedTerminals can rebuild them on the next start.
                        List<QueryUserTerminalInfoResult> terminalInfos = (List<QueryUserTerminalInfoResult>) NetClient
                                .parseList(new TypeToken<List<QueryUserTerminalInfoResult>>() {
                                }.getType(), response);

                        String terminalInfosJson = new Gson().toJson(terminalInfos);
                        PrefUtil.putString(getApplicationContext(),
                                "QueryUserTerminalInfoParams" + AppConfig.userId, terminalInfosJson);

                        String terminalListJson = new Gson().toJson(AppConfig.terminalList);
                        PrefUtil.putString(getApplicationContext(),
                                "TerminalListParams" + AppConfig.userId, terminalListJson);

                        AppConfig.terminalInfoMap.clear();
                        for (int i = 0; i < terminalInfos.size(); i++) {
                            AppConfig.terminalInfoMap.put(AppConfig.terminalList.get(i).terminalid,
                                    terminalInfos.get(i));
                        }

                        // With a terminal already chosen, location mode restarts for it. Otherwise
                        // one batch location request covers all terminals, and its reply arrives
                        // as 1039.
                        refreshTerminalList();
                        if (AppConfig.currentTerminal != null) {
                            setViewMode(ViewMode.location);
                        } else {
                            requestLocations();
                        }

                        // Icons are checked only now, because checkTerminalIcons walks
                        // AppConfig.terminalList, which has just been replaced.
                        checkTerminalIcons();

                        if (pushBinder != null) {
                            pushBinder.disconnect();
                        }
                    }
                    terminalListLoading = false;
                    if (terminalListRefreshing) {
                        terminalListRefreshing = false;
                        terminalListView.onRefreshComplete();
                    }
                    break;
                }

                // Batch location reply for requestLocations; every marker is drawn in one call.
                case 1039: {
                    String response = (String) msg.obj;
                    if (response != null && NetClient.getState(response) == 0) {
                        List<LocationResult> locations = (List<LocationResult>) NetClient.parseList(
                                new TypeToken<List<LocationResult>>() {
                                }.getType(), response);
                        mapController.showLocations(locations);
                    }
                    break;
                }

                // Manual update check from the menu. A URL in the reply means a newer build, which
                // the push service binder downloads using the returned version. No URL means no
                // update is needed.
                case 1047: {
                    waitDialog.dismiss();
                    String response = (String) msg.obj;
                    if (response != null) {
                        if (NetClient.getState(response) == 0) {
                            GetNewAppResult result = NetClient.parseObject(GetNewAppResult.class, response);
                            if (result.url != null) {
                                ToastUtil.show(getApplicationContext(),
                                        getString(R.string.download_last_release_app));
                                pushBinder.downloadApp(result.url, result.ver);
                                break;
                            }
                            ToastUtil.show(getApplicationContext(), getString(R.string.not_need_update));
                        }
                        break;
                    }
                    ToastUtil.show(getApplicationContext(), getString(R.string.app_no_connection));
                    break;
                }

                // Monitor reply. State 0 opens the dialer with the selected terminal's mobile
                // number from terminalInfoMap, then closes the track panel, stops polling and
                // hides the tip. Any other state, or no reply, shows a message that message 5
                // hides two seconds later. The monitor button is enabled again in every case.
                case 1061: {
                    String response = (String) msg.obj;
                    if (response != null) {
                        if (NetClient.parseObject(SetMonitorResult.class, response).state == 0) {
                            Uri uri = Uri.parse("tel:" + AppConfig.terminalInfoMap
                                    .get(AppConfig.currentTerminal.terminalid).mobile);
                            Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
                            try {
                                startActivity(dialIntent);
                            } catch (Exception e) {
                                ToastUtil.show(getApplicationContext(), getString(R.string.monitor_failure));
                            }
                            hideLocusPanel();
                            setViewMode(ViewMode.clear);
                            monitorTip.setVisibility(View.INVISIBLE);
                        } else {
                            monitorTip.setMessage(getString(R.string.cannot_monitor_by_power_off));
                            hideMonitorTip();
                        }
                    } else {
                        monitorTip.setMessage(getString(R.string.monitor_failure));
                        hideMonitorTip();
                    }
                    monitorButton.setEnabled(true);
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * True while the terminal list view is hidden. toggleTerminalList, its click handlers and the
     * back key keep it in step with the view.
     */
    boolean terminalListHidden = true;
    ArrayList<String> terminalIds = new ArrayList<String>();
    ArrayList<TraceTermina> traceList = new ArrayList<TraceTermina>();
    boolean busOn = false;
    boolean lineOn = true;

    /**
     * 轨迹面板是否处于隐藏状态，默认为true
     */
    boolean panelHidden = true;
    /**
     * Track type sent with LocusParams: 1 by default, 0 while the bus switch in the track panel is
     * on.
     */
    int locusType = 1;
    /**
     * Set only when the title button opens the menu. The back key closes the menu first while it
     * is set.
     */
    boolean menuOpened = false;
    /**
     * True while the message-2 polling loop is queued. setViewMode and the track query use it to
     * decide whether stopLocationRequests is needed.
     */
    boolean locating = false;

    /**
     * Bound in onCreate. When the service connects, its binder is kept as pushBinder and the
     * activity registers itself with it as a listener. pushBinder stays null until then, and
     * onDestroy unregisters and unbinds only when it is set.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            pushBinder = (PushListener) binder;
            pushBinder.register(MyMainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceConnection = null;
        }
    };

    /**
     * menuOpen keeps the open and close callbacks from running twice. menuFirstOpen lets the item
     * animation play once per opening and is reset on close.
     */
    private boolean menuOpen = false;
    private boolean menuFirstOpen = true;

    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void onMenuOpened() {
            if (!menuOpen) {
                menuOpen = true;
                lastTerminal = AppConfig.currentTerminal;

                initMenuOnce();
                hideLocusPanel();
                mapController.hideInfoWindow();

                if (popupShowing) {
                    mainHandler.removeMessages(3);
                    popupWindow.dismiss();
                    popupShowing = false;
                }

                if (AppConfig.currentTerminal != null) {
                    int index = AppConfig.terminalList.indexOf(AppConfig.currentTerminal);
                    terminalGallery.selectItem(index);

                    personNameText.setText(TerminalUtil.getName(AppConfig.currentTerminal.terminalid));
                    if (AppConfig.currentTerminal.msgCount > 0
                            && menuRedPoint.getVisibility() == View.INVISIBLE) {
                        menuRedPoint.setVisibility(View.VISIBLE);
                    }
                } else if (AppConfig.terminalList != null && !AppConfig.terminalList.isEmpty()
                        && AppConfig.terminalList.get(terminalGallery.getSelectedItemIndex()) != null
                        && AppConfig.terminalList.get(terminalGallery.getSelectedItemIndex()).msgCount > 0) {
                    menuRedPoint.setVisibility(View.VISIBLE);
                } else {
                    menuRedPoint.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onMenuClosed() {
            if (menuOpen) {
                menuOpen = false;
                menuFirstOpen = true;
                if (lastTerminal != null && AppConfig.currentTerminal != null) {
                    if (AppConfig.currentTerminal.terminalid.equals(lastTerminal.terminalid)) {
                        updateIndicators();
                    } else {
                        lastTerminal = AppConfig.currentTerminal;
                        resetBottomButton();
                        showAllPeople(AppConfig.currentTerminal.terminalid);
                    }
                }
            }
        }
    };

    /**
     * Alternates on each tap that happens while the network is available: the first tap passes
     * true to showPhoneLocation and checks the button, and the next passes false.
     */
    private boolean phoneLocationFlag = true;

    /**
     * Time of the last back press that showed the exit toast.
     */
    private long lastBackTime = 0;

    protected View.OnClickListener locusClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Play toggles between pausing and calling playLocus with all-null arguments, so no
            // new track data is passed in on resume. Previous and next step through the track.
            if (throttleClick()) {
                switch (v.getId()) {
                    case R.id.locus_play_contol_playPre_iv:
                        mapController.playPrevious();
                        break;

                    case R.id.locus_play_contol_play_iv:
                        if (mapController.isPlaying()) {
                            mapController.pause();
                        } else {
                            mapController.playLocus(null, false, null, null, null, null);
                        }
                        break;

                    case R.id.locus_play_contol_playNext_iv:
                        mapController.playNext();
                        break;

                    default:
                        break;
                }
            }
        }
    };

    private SeekListener seekListener = new SeekListener();

    /**
     * False while a locate request is outstanding. A second tap then only queues message 99, which
     * shows the locating tip four seconds later, instead of sending another request.
     * onLocationStatus and updateTerminalPanel set it back to true.
     */
    private boolean locationRequestReady = true;

    private View.OnClickListener bottomClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (throttleClick()) {
                switch (v.getId()) {

                    // Swaps the bottom bar between the playback controls and the action buttons.
                    // The tag records which one is out: "checked" means the action buttons show,
                    // and "" means the playback controls show, matching what
                    // setViewMode(locusplay) sets.
                    case R.id.bottom_change_btn:
                        if (v.getTag() == "checked") {
                            v.setTag("");
                            v.setBackgroundResource(R.drawable.bottom_change_btn_normal);
                            showLocusControls();
                        } else {
                            v.setTag("checked");
                            v.setBackgroundResource(R.drawable.bottom_change_btn_checked);
                            showBottomRadio();
                        }
                        break;

                    // Leaves track and location modes before opening the step-count screen for the
                    // selected terminal.
                    case R.id.blue_foot_ll: {
                        hideLocusPanel();
                        setViewMode(ViewMode.clear);

                        Intent pedometer = new Intent(MyMainActivity.this, PedometerActivity.class);
                        pedometer.putExtra("terminalid", AppConfig.currentTerminal.terminalid);
                        pedometer.putExtra("userterminalid", AppConfig.currentTerminal.userterminalid);
                        startActivity(pedometer);
                        break;
                    }

                    case R.id.fragment_baidumap_actionbar_ll1:
                        hideLocusPanel();
                        setViewMode(ViewMode.clear);
                        // Disabled until onLocationStatus, message 99 or updateTerminalPanel
                        // enables it again, so repeated taps cannot stack requests.
                        locationButton.setEnabled(false);

                        if (!locationRequestReady) {
                            Message msg = Message.obtain();
                            msg.what = 99;
                            msg.obj = AppConfig.currentTerminal.terminalid;
                            locationHandler.sendMessageDelayed(msg, 4000);
                            break;
                        }

                        locationRequestReady = false;

                        // The callback is built once and reused, and later presses only retarget
                        // it. A result counts only if it still belongs to the selected terminal.
                        // This is checked on the calling thread and again on the UI thread,
                        // because the selection can change in between.
                        if (locationCallback == null) {
                            locationCallback = new LocationCallback(AppConfig.currentTerminal.terminalid) {

                                @Override
                                public void onResult(final int status, final LocationResult location) {
                                    if (AppConfig.currentTerminal != null
                                            && locationCallback.terminalId.equals(AppConfig.currentTerminal.terminalid)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (AppConfig.currentTerminal != null
                                                        && locationCallback.terminalId
                                                        .equals(AppConfig.currentTerminal.terminalid)) {
                                                    switch (status) {
                                                        case 1:
                                                            ToastUtil.show(getApplicationContext(),
                                                                    getString(R.string.app_no_connection));
                                                            break;

                                                        // Status 101 is acted on only when the previous
                                                        // status was not 101 and requests are still pending.
                                                        // It then stops locating and shows the last location
                                                        // time, unless the activity is hidden, the terminal
                                                        // has no config, or its work mode is "3@10" or
                                                        // "4@0". Otherwise the return skips both recording
                                                        // the status and onLocationStatus.
                                                        case 101:
                                                            if (getLastStatus() != 101 && getPendingCount() > 0) {
                                                                locationCallback.stopLocating();

                                                                TerminalConfigResult workMode = AppConfig.terminalConfigMap
                                                                        .get(terminalId);
                                                                boolean canShow = workMode != null
                                                                        && !("3@10".equals(workMode.workmode)
                                                                        || "4@0".equals(workMode.workmode));
                                                                if (!inBackground && canShow) {
                                                                    mapController.showLastLocationTime(
                                                                            DateUtil.toLocalTime(terminalId,
                                                                                    location.curdatetime),
                                                                            terminalId);
                                                                }
                                                                break;
                                                            }
                                                            return;

                                                        case 102:
                                                            ToastUtil.show(getApplicationContext(),
                                                                    getString(R.string.last_location_is_here));
                                                            break;

                                                        // With requests still pending, 200 cancels the
                                                        // callback and centres the map on the fix, unless
                                                        // the activity is in the background.
                                                        case 200:
                                                            if (getPendingCount() > 0) {
                                                                locationCallback.cancel();
                                                                if (!inBackground) {
                                                                    mapController.showLocation(location, true);
                                                                }
                                                            }
                                                            break;

                                                        default:
                                                            break;
                                                    }
                                                    // The status is recorded before onLocationStatus
                                                    // runs, so the 101 check above sees it the next
                                                    // time.
                                                    setLastStatus(status);

                                                    onLocationStatus(status);
                                                }
                                            }
                                        });
                                    } else {
                                        // A result for a terminal that is no longer selected only
                                        // drops the queued locating tip.
                                        locationHandler.removeMessages(99);
                                    }
                                }
                            };
                        } else {
                            locationCallback.setTerminalId(AppConfig.currentTerminal.terminalid);
                        }
                        LocationRequester.locate(locationCallback,
                                AppConfig.userKey, AppConfig.userId,
                                AppConfig.currentTerminal.terminalid, context);
                        break;

                    // The track button stays disabled while the panel is open, and hideLocusPanel
                    // enables it again.
                    case R.id.fragment_baidumap_actionbar_ll2:
                        trackButton.setEnabled(false);
                        showLocusPanel();
                        mapController.hideInfoWindow();
                        break;

                    case R.id.fragment_baidumap_actionbar_chat: {
                        hideLocusPanel();
                        setViewMode(ViewMode.clear);
                        Intent intent = new Intent(MyMainActivity.this, ChatActivity.class);
                        intent.putExtra("terminalid", AppConfig.currentTerminal.terminalid);
                        startActivity(intent);
                        break;
                    }

                    case R.id.fragment_baidumap_actionbar_ll3: {
                        hideLocusPanel();
                        setViewMode(ViewMode.clear);

                        // Dials the selected terminal's mobile number from terminalInfoMap. If the
                        // dialer cannot start, the tap silently does nothing.
                        Uri uri = Uri.parse("tel:" + AppConfig.terminalInfoMap.get(
                                AppConfig.currentTerminal.terminalid).mobile);
                        Intent dialCallIntent = new Intent(Intent.ACTION_DIAL, uri);
                        try {
                            startActivity(dialCallIntent);
                        } catch (Exception e) {
                        }
                        break;
                    }

                    // Sends a monitor request carrying the saved username as the phone number. The
                    // button stays disabled and the tip animates until reply 1061 arrives.
                    case R.id.fragment_baidumap_actionbar_ll4: {
                        hideLocusPanel();
                        monitorButton.setEnabled(false);
                        showMonitorTip();
                        monitorTip.setMessage(getString(R.string.monitoring));
                        String telNum = PrefUtil.getString(getApplicationContext(), "username", "");
                        NetClient.request(mainHandler,
                                new SetMonitorParams(AppConfig.userKey, AppConfig.userId,
                                        AppConfig.currentTerminal.terminalid, telNum),
                                getApplicationContext());
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Runs the polling loop. Message 2 fetches the step count on a worker, requests the selected
     * terminal's location and re-posts itself 60 seconds later, so one post keeps the loop alive
     * until stopLocationRequests removes it or no terminal is selected. Location replies to its
     * own requests come back here as 1008.
     */
    private SafeHandler locationHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            // After onDestroy every message is dropped, so the delayed posts that are already
            // queued end the loop.
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 0:
                    if (AppConfig.currentTerminal == null) {
                        AppLog.getInstance().debug("trace_timer");
                        stopLocationRequests();
                        break;
                    }

                    trackingPending = true;
                    NetClient.request(this,
                            new LocationParams(AppConfig.userKey, AppConfig.currentTerminal.terminalid),
                            context);
                    locationHandler.sendEmptyMessageDelayed(0, 60000);
                    break;

                case 2:
                    if (AppConfig.currentTerminal == null) {
                        stopLocationRequests();
                        break;
                    }

                    NetClient.execute(new StepCountTask(AppConfig.userKey,
                            AppConfig.currentTerminal.terminalid, MyMainActivity.this));

                    trackingPending = false;

                    NetClient.request(this,
                            new LocationParams(AppConfig.userKey, AppConfig.currentTerminal.terminalid),
                            getApplicationContext());
                    locationHandler.sendEmptyMessageDelayed(2, 60000);
                    break;

                // If the callback no longer has pending requests the tip is skipped. Otherwise the
                // map shows the locating tip for the terminal carried in msg.obj and the button
                // works again.
                case 99:
                    if (locationCallback != null && locationCallback.getPendingCount() <= 0) {
                        break;
                    }
                    String terminalid = (String) msg.obj;
                    mapController.showLocatingTip(terminalid);
                    locationButton.setEnabled(true);
                    break;

                // Replies to the location requests sent from this handler. Unlike mainHandler's
                // 1008 case it schedules nothing, because message 2 has already re-posted itself.
                case 1008:
                    String response = (String) msg.obj;
                    if (response != null && NetClient.getState(response) == 0) {
                        LocationResult result = NetClient.parseObject(LocationResult.class, response);
                        mapController.setZoom(15);
                        mapController.showLocation(result, true);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Attached to mainHandler, so unread badges are recounted on the main thread whenever the
     * message provider reports a change.
     */
    private ContentObserver msgObserver = new ContentObserver(mainHandler) {

        @Override
        public void onChange(boolean selfChange) {
            refreshMsgCounts();
        }
    };

    /**
     * On API 23 and later, asks at runtime for location, storage and call permissions. The granted
     * result is not acted upon.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(this)
                    .request("android.permission.ACCESS_COARSE_LOCATION",
                            "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.CALL_PHONE")
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                        }
                    });
        }
    }

    /**
     * Allows at most one location refresh per 30 seconds. A call at 0 s posts 891 one second
     * later, a call at 20 s does nothing, and a call at 31 s posts again. onPause removes a queued
     * 891 that has not run yet.
     */
    private void scheduleRefresh() {
        long now = System.currentTimeMillis();
        if (now - lastLocationTime > 30000) {
            mainHandler.sendEmptyMessageDelayed(891, 1000);
            lastLocationTime = now;
        }
    }

    /**
     * Polls only the selected terminal, or every terminal in all-terminals mode. Nothing happens
     * before terminal info has been loaded.
     */
    private void refreshLocations() {
        if (AppConfig.terminalInfoMap.size() != 0) {
            if (AppConfig.currentTerminal != null) {
                startLocationPolling(AppConfig.currentTerminal.terminalid);
            } else {
                for (int i = 0; i < AppConfig.terminalList.size(); i++) {
                    startLocationPolling(AppConfig.terminalList.get(i).terminalid);
                }
            }
        }
    }

    /**
     * 设置侧滑菜单
     */
    private void initResideMenu() {
        resideMenu = new ResideMenu(this);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        resideMenu.setScaleValue(0.6f);

        custodyItem = (ResideMenuItem) resideMenu.findViewById(R.id.custodyLayout);
        safezoneItem = (ResideMenuItem) resideMenu.findViewById(R.id.safezoneLayout);
        numberSetItem = (ResideMenuItem) resideMenu.findViewById(R.id.numbersetLayout);
        alarmItem = (ResideMenuItem) resideMenu.findViewById(R.id.myalarmLayout);

        custodyItem.setup();
        safezoneItem.setup();
        numberSetItem.setup();
        alarmItem.setup();

        custodyItem.setOnClickListener(this);
        safezoneItem.setOnClickListener(this);
        numberSetItem.setOnClickListener(this);
        alarmItem.setOnClickListener(this);

        menuClickRing = resideMenu.findViewById(R.id.menu_click_ring);
        ViewHelper.setAlpha(menuClickRing, 0);
        menuRedPoint = resideMenu.findViewById(R.id.menu_red_point);
        // Margins and sizes are fractions of the screen size, so initScreenSize must run before
        // this method. For example, on a screen 1920 px tall the red point's top margin becomes
        // 562 px.
        RelativeLayout.LayoutParams menuRedPointParams = (RelativeLayout.LayoutParams) menuRedPoint
                .getLayoutParams();
        menuRedPointParams.topMargin = (int) (AppConfig.screenHeight * 0.293f);
        menuRedPointParams.leftMargin = (int) (AppConfig.screenWidth * 0.225f);
        menuRedPoint.setLayoutParams(menuRedPointParams);

        personNameText = (TextView) resideMenu.findViewById(R.id.personName_textview);
        RelativeLayout.LayoutParams personParams = (RelativeLayout.LayoutParams) personNameText
                .getLayoutParams();
        personParams.topMargin = (int) (AppConfig.screenHeight * 0.168f);
        personParams.width = (int) (AppConfig.screenWidth * 0.27f);
        personNameText.setLayoutParams(personParams);

        leftLinkLine = resideMenu.findViewById(R.id.left_linkline_iv);
        RelativeLayout.LayoutParams leftLinkParams = (RelativeLayout.LayoutParams) leftLinkLine
                .getLayoutParams();
        leftLinkParams.width = (int) (AppConfig.screenWidth * 0.0676f);
        leftLinkParams.height = (int) (AppConfig.screenHeight * 0.0207f);
        leftLinkParams.topMargin = (int) (AppConfig.screenHeight * 0.117f);
        leftLinkParams.leftMargin = (int) (AppConfig.screenWidth * 0.156f);
        leftLinkLine.setLayoutParams(leftLinkParams);

        rightLinkLine = resideMenu.findViewById(R.id.right_linkline_iv);
        RelativeLayout.LayoutParams rightLinkParams = (RelativeLayout.LayoutParams) rightLinkLine
                .getLayoutParams();
        rightLinkParams.width = (int) (AppConfig.screenWidth * 0.0676f);
        rightLinkParams.height = (int) (AppConfig.screenHeight * 0.0207f);
        rightLinkParams.topMargin = (int) (AppConfig.screenHeight * 0.117f);
        rightLinkParams.leftMargin = (int) (AppConfig.screenWidth * 0.49f);
        rightLinkLine.setLayoutParams(rightLinkParams);

        terminalGallery = (ChooseTerminalGallery) resideMenu
                .findViewById(R.id.residemenu_choose_terminal_gallery);
        terminalGallery.setAnimationHandler(this);
        // The gallery is registered with the menu as an ignored view, so the menu does not treat
        // its swipes as menu gestures.
        resideMenu.addIgnoredView(terminalGallery);
        terminalGallery.setOnTerminalChangedListener(new ChooseTerminalGallery.OnTerminalChangedListener() {

            @Override
            public void onTerminalChanged(int pos) {
                // Browsing the gallery changes the selection only if one already exists, so
                // all-terminals mode survives it. The link lines hide at the ends: with three
                // terminals, position 0 hides the left line and position 2 the right one.
                if (AppConfig.currentTerminal != null) {
                    AppConfig.currentTerminal = AppConfig.terminalList.get(pos);
                }

                if (pos == 0) {
                    leftLinkLine.setVisibility(View.INVISIBLE);
                    rightLinkLine.setVisibility(View.VISIBLE);
                } else if (pos == (AppConfig.terminalInfoMap.size() - 1)) {
                    leftLinkLine.setVisibility(View.VISIBLE);
                    rightLinkLine.setVisibility(View.INVISIBLE);
                } else {
                    leftLinkLine.setVisibility(View.VISIBLE);
                    rightLinkLine.setVisibility(View.VISIBLE);
                }

                personNameText.setText(TerminalUtil.getName(AppConfig.terminalList.get(pos).terminalid));
                if (AppConfig.terminalList.get(pos).msgCount > 0) {
                    menuRedPoint.setVisibility(View.VISIBLE);
                } else {
                    menuRedPoint.setVisibility(View.INVISIBLE);
                }
            }
        });

        terminalGallery.setOnGalleryClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on the item already centred opens its settings screen, and it does so
                // after the ring animation.
                if (!AppConfig.terminalInfoMap.isEmpty()
                        && terminalGallery.getSelectedItemIndex() == position) {
                    Intent intent = new Intent(MyMainActivity.this, TerminalSettingCenterActivity.class);
                    intent.putExtra("terminal", AppConfig.terminalList.get(position));
                    terminalGallery.startWithAnimation(menuClickRing, intent);
                }
            }
        });

        helpButton = (ImageView) resideMenu.findViewById(R.id.help);
        helpButton.setOnClickListener(this);
        settingButton = (ImageView) resideMenu.findViewById(R.id.reside_setting);
        settingButton.setOnClickListener(this);
        updateButton = (ImageView) resideMenu.findViewById(R.id.reside_update);
        updateButton.setOnClickListener(this);
    }

    /**
     * Runs the item animation on the first opening after each close; menuFirstOpen is set to true
     * again in onMenuClosed.
     */
    private void initMenuOnce() {
        if (menuFirstOpen) {
            menuFirstOpen = false;
            MenuAnimator.play(custodyItem, safezoneItem, numberSetItem, alarmItem, terminalGallery);
        }
    }

    /**
     * Reads the per-terminal counts that the list reply cached, showing each icon only when its
     * count is above zero. Does nothing in all-terminals mode.
     */
    private void updateIndicators() {
        TerminalListResult result = AppConfig.currentTerminal;
        if (result != null) {
            int fencingCount = PrefUtil.getInt(this, result.terminalid + "fencingCount", 0);
            int alarmCount = PrefUtil.getInt(this, result.terminalid + "alarmCount", 0);
            int silenceCount = PrefUtil.getInt(this, result.terminalid + "silenceCount", 0);

            fencingIndicator.setVisibility(fencingCount > 0 ? View.VISIBLE : View.GONE);
            alarmIndicator.setVisibility(alarmCount > 0 ? View.VISIBLE : View.GONE);
            silenceIndicator.setVisibility(silenceCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void showMapTypeDialog() {
        // Preselects the saved map type, falling back to 2D for a missing or unknown value. A
        // change is stored per user and applied to the map at once.
        String value = DB.getMapType(this, AppConfig.userId);
        int id = R.id.uisettings_2d_btn;
        if ("3D".equals(value)) {
            id = R.id.uisettings_3d_btn;
        } else if ("SATELLITE".equals(value)) {
            id = R.id.uisettings_satellite_btn;
        }

        new MapTypeDialog(this, id, new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String mapType = "2D";
                switch (checkedId) {
                    case R.id.uisettings_satellite_btn:
                        mapType = "SATELLITE";
                        break;

                    case R.id.uisettings_3d_btn:
                        mapType = "3D";
                        break;

                    default:
                        break;
                }

                DB.setMapType(getApplicationContext(), AppConfig.userId, mapType);
                if (mapController != null) {
                    mapController.setMapType(mapType);
                }
            }
        }).show();
    }

    /**
     * Lets a click through only if more than 400 ms have passed since the last accepted click, and
     * rejected clicks do not restart the clock. Taps at 0, 300 and 450 ms: the first and third
     * pass.
     */
    private boolean throttleClick() {
        boolean allow;
        long current = System.currentTimeMillis();
        if (current - lastClickTime > 400) {
            lastClickTime = current;
            allow = true;
        } else {
            allow = false;
        }
        return allow;
    }

    /**
     * One batch request for every terminal in list order, answered by mainHandler case 1039.
     * Nothing is sent before terminal info exists.
     */
    private void requestLocations() {
        if (AppConfig.terminalInfoMap.size() != 0) {
            String[] terminalids = new String[AppConfig.terminalList.size()];
            for (int i = 0; i < terminalids.length; i++) {
                terminalids[i] = AppConfig.terminalList.get(i).terminalid;
            }
            NetClient.request(mainHandler,
                    new LocationParamsPlus(AppConfig.userKey, terminalids), this);
        }
    }

    /**
     * Enters all-terminals mode. The bottom action bar hides because its actions need a single
     * terminal.
     */
    private void clearSelectedTerminal() {
        AppConfig.currentTerminal = null;
        bottomLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Created lazily at the bottom-left of the map container on first use and restarted on later
     * uses.
     */
    private void showMonitorTip() {
        if (monitorTip == null) {
            monitorTip = new MonitorTipView(getApplicationContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            params.leftMargin = DensityUtil.dip2px(context, 80.0F);
            params.bottomMargin = DensityUtil.dip2px(this, 60.0F);
            mapContainer.addView(monitorTip, params);
            monitorTip.start();
        } else {
            monitorTip.restart();
        }
    }

    /**
     * Stops the animation now and hides the tip through message 5 two seconds later, leaving the
     * last message visible until then.
     */
    private void hideMonitorTip() {
        mainHandler.sendEmptyMessageDelayed(5, 2000);
        monitorTip.stop();
    }

    /**
     * Silent update check at start-up, made only when external storage is mounted. The reply goes
     * to UpdateHandler, which holds the activity weakly, rather than to mainHandler's 1047 case,
     * which serves the manual check from the menu.
     */
    private void checkAppUpdate() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            PackageInfo info;
            try {
                info = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                info = null;
            }
            if (info != null) {
                NetClient.requestInBackground(
                        new UpdateHandler(new WeakReference<MyMainActivity>(this)),
                        new GetNewAppParams(1, "" + info.versionCode,
                                getResources().getString(R.string.channel)),
                        this);
            }
        }
    }

    /**
     * One icon path per terminal in list order. When no path is cached it falls back on gender: 1
     * gives the male icon, 2 the female icon and anything else the default. With no terminal info
     * a single default icon is returned, so the gallery always has an item.
     */
    private List<String> buildIconList() {
        List<String> icons = new ArrayList<String>();
        if (AppConfig.terminalInfoMap.isEmpty()) {
            icons.add(AppConfig.defaultIcon);
        } else {
            for (TerminalListResult terminal : AppConfig.terminalList) {
                String path = PrefUtil.getString(getApplicationContext(),
                        terminal.userterminalid + "icon", null);
                if (path == null) {
                    // 设置头像默认值
                    int gender = AppConfig.terminalInfoMap.get(terminal.terminalid).gender;
                    path = gender == 1 ? AppConfig.maleIcon
                            : gender == 2 ? AppConfig.femaleIcon : AppConfig.defaultIcon;
                }
                icons.add(path);
            }
        }
        return icons;
    }

    private SafeHandler getMainHandler() {
        return mainHandler;
    }

    /**
     * Starts the message-2 polling loop at once.
     */
    private void sendLocationRequest() {
        locationHandler.sendEmptyMessageDelayed(2, 0);
        locating = true;
    }

    /**
     * Hides the swap button and, if the playback controls are out, puts the action buttons back
     * without animation.
     */
    private void resetBottomButton() {
        bottomChangeButton.setVisibility(View.GONE);
        bottomChangeButton.setTag("");
        if (locusControlLayout.getVisibility() == View.VISIBLE) {
            hideGroup(locusControlLayout, false);
            showGroup(bottomRadioGroup, false);
            chatButton.setClickable(true);
        }
        bottomChangeButton.setBackgroundResource(R.drawable.bottom_change_btn_normal);
    }

    /**
     * Marks the list hidden before dismissing it, so item clicks arriving during the dismissal are
     * ignored.
     */
    private void closeTerminalList() {
        terminalListHidden = true;
        terminalListView.dismiss();
    }

    private void registerMsgObserver() {
        // Observes the provider URI and its descendants, then counts once so the badges are right
        // before any change arrives.
        getContentResolver().registerContentObserver(MyContentProvider.CONTENT_URI, true, msgObserver);
        refreshMsgCounts();
    }

    /**
     * Each terminal's msgCount adds up unread rows from seven provider URIs plus its pushed data.
     * Chat messages are counted apart in chatMsgCount. The title badge shows if any terminal has
     * msgCount above zero, and the chat badge reflects only the selected terminal.
     */
    private void refreshMsgCounts() {
        if (AppConfig.terminalList != null) {
            boolean hasMsg = false;
            for (TerminalListResult terminal : AppConfig.terminalList) {
                terminal.msgCount = TerminalUtil.countUnread(this, terminal.terminalid, MyContentProvider.MESSAGE_URI)
                        + TerminalUtil.countUnread(this, terminal.terminalid, MyContentProvider.NOTICE_URI)
                        + TerminalUtil.countUnread(this, terminal.terminalid, MyContentProvider.ALARM_URI)
                        + TerminalUtil.countUnread(this, terminal.terminalid, MyContentProvider.FENCE_URI)
                        + TerminalUtil.countUnread(this, terminal.terminalid, MyContentProvider.SOS_URI)
                        + TerminalUtil.countUnread(this, terminal.terminalid, MyContentProvider.POWER_URI)
                        + TerminalUtil.countUnread(this, terminal.terminalid, MyContentProvider.SYSTEM_URI);

                terminal.msgCount += PushDataQueries.countUnread(getContentResolver(),
                        AppConfig.userId, terminal.terminalid);

                terminal.chatMsgCount = ChatMessageDao.countUnread(this, AppConfig.userId, terminal.terminalid);

                hasMsg = terminal.msgCount > 0 ? true : hasMsg;
            }

            setMsgBadge(hasMsg);

            if (AppConfig.currentTerminal != null) {
                setChatBadge(AppConfig.currentTerminal.chatMsgCount);
            }
        }
    }

    /**
     * When animated, the group grows horizontally from its left edge for 500 ms after a 500 ms
     * delay, so it follows a hideGroup started at the same moment. Its children become clickable
     * again either way.
     */
    private void showGroup(ViewGroup group, boolean animate) {
        group.setVisibility(View.VISIBLE);
        if (animate) {
            ScaleAnimation anim = new ScaleAnimation(0, 1, 1, 1,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            anim.setDuration(500);
            anim.setInterpolator(new AnticipateOvershootInterpolator(1f));
            anim.setStartOffset(500);
            group.startAnimation(anim);
        } else {
            group.clearAnimation();
        }

        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setClickable(true);
        }
    }

    /**
     * Mode clear stops playback and polling. Mode location does the same and then restarts polling
     * at once. Mode locusplay only brings out the playback controls and the swap button. Both
     * clear and location reset the bottom bar.
     */
    private void setViewMode(ViewMode mode) {
        if (mode == ViewMode.clear) {
            mapController.stopLocus();
            if (locating) {
                stopLocationRequests();
            }
            viewMode = ViewMode.clear;
            resetBottomButton();
        } else if (mode == ViewMode.location) {
            mapController.stopLocus();
            if (locating) {
                stopLocationRequests();
            }
            viewMode = ViewMode.location;
            sendLocationRequest();
            resetBottomButton();
        } else if (mode == ViewMode.locusplay) {
            viewMode = ViewMode.locusplay;
            showLocusControls();
            bottomChangeButton.setTag("");
            bottomChangeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Names the terminal from terminalInfoMap, or by IMEI when it is no longer in the map, in
     * which case no refresh is offered. Confirming with refresh reloads the terminal list behind
     * the wait dialog. The dialog cannot be cancelled, so the user must confirm it.
     */
    private void showKickDialog(UserReadResult.KickUser kickUser, boolean refresh) {
        QueryUserTerminalInfoResult source = AppConfig.terminalInfoMap.get(kickUser.terminalid);
        String name;
        if (source == null) {
            name = kickUser.imei;
            refresh = false;
        } else {
            name = source.name;
        }
        final boolean refreshFinal = refresh;
        KickDialog dialog = new KickDialog(this, kickUser.time,
                name + getString(R.string.kick_from_memberlist), new DialogListener() {
            @Override
            public void onConfirm() {
                if (refreshFinal) {
                    terminalListLoading = true;
                    waitDialog.show();
                    NetClient.request(mainHandler,
                            new TerminalListParams(AppConfig.userKey, AppConfig.userId),
                            getApplicationContext());
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * When animated, the group shrinks toward its left edge and stays collapsed through fillAfter
     * while still VISIBLE. Without animation it becomes INVISIBLE. Its children stop taking clicks
     * in both cases.
     */
    private void hideGroup(ViewGroup group, boolean animate) {
        if (animate) {
            ScaleAnimation anim = new ScaleAnimation(1, 0, 1, 1,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            anim.setDuration(500);
            anim.setFillAfter(true);
            anim.setInterpolator(new AnticipateOvershootInterpolator(1f));
            group.startAnimation(anim);
        } else {
            group.setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setClickable(false);
        }
    }

    /**
     * Queries one terminal's location unless it has no config or its work mode is "3@10" or "4@0".
     * On status 101 the callback cancels itself and posts the result as message 890, so the map is
     * updated on the main thread.
     */
    private void startLocationPolling(String terminalId) {
        TerminalConfigResult setting = AppConfig.terminalConfigMap.get(terminalId);
        if (setting != null && !"3@10".equals(setting.workmode) && !"4@0".equals(setting.workmode)) {
            LocationRequester.queryLocation(new LocationCallback(terminalId) {
                @Override
                public void onResult(int status, LocationResult location) {
                    switch (status) {
                        case 101:
                            cancel();
                            if (!mainHandler.destroyed) {
                                Message msg = Message.obtain();
                                msg.what = 890;
                                msg.obj = location;
                                mainHandler.sendMessage(msg);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }, AppConfig.userKey, AppConfig.userId, terminalId, this);
        }
    }

    /**
     * Changes visibility only when it differs, toggling between VISIBLE and INVISIBLE.
     */
    private void setMsgBadge(boolean hasMsg) {
        if (hasMsg) {
            if (titleRedPoint.getVisibility() == View.INVISIBLE) {
                titleRedPoint.setVisibility(View.VISIBLE);
            }
        } else if (titleRedPoint.getVisibility() == View.VISIBLE) {
            titleRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Statuses 1, 2 and 102 restart polling immediately, and 200 restarts it after 60 seconds.
     * Either way the locate button works again and the pending tip is dropped. Polling restarts
     * only while the callback is active, and while the activity is hidden the restart waits for
     * onResume through resumeLocationPending.
     */
    private void onLocationStatus(int status) {
        locationButton.setEnabled(true);
        switch (status) {
            case 1:
            case 2:
            case 102:
                locationRequestReady = true;
                locationHandler.removeMessages(99);
                if (locationCallback.active) {
                    if (inBackground) {
                        resumeLocationPending = true;
                        break;
                    }
                    locationHandler.removeMessages(2);
                    locationHandler.sendEmptyMessageDelayed(2, 0);
                    locating = true;
                }
                break;

            case 200:
                locationRequestReady = true;
                locationHandler.removeMessages(99);
                if (locationCallback.active) {
                    if (inBackground) {
                        resumeLocationPending = true;
                        break;
                    }
                    locationHandler.removeMessages(2);
                    locationHandler.sendEmptyMessageDelayed(2, 60000);
                    locating = true;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Refreshes the title for the current selection and restarts location mode.
     */
    private void showAllPeople(String terminalId) {
        updateTerminalPanel(getString(R.string.all_people));
        setViewMode(ViewMode.location);
    }

    /**
     * position is an index into terminalList, already adjusted by the caller for the list's "all"
     * row. Selecting a terminal shows the action buttons and the bottom bar, then asks for a
     * rate-limited refresh.
     */
    private void selectTerminal(int position) {
        AppConfig.currentTerminal = AppConfig.terminalList.get(position);
        hideGroup(locusControlLayout, false);
        showGroup(bottomRadioGroup, false);
        chatButton.setClickable(true);

        setViewMode(ViewMode.location);
        updateTerminalPanel(getString(R.string.all_people));
        bottomLayout.setVisibility(View.VISIBLE);
        scheduleRefresh();
    }

    /**
     * Title, indicators, icon, pedometer and chat button follow the selected terminal, and a
     * locate callback bound to another terminal is cancelled. In all-terminals mode the plain
     * title shows and any callback is cancelled. Both branches leave the locate and call buttons
     * ready.
     */
    private void updateTerminalPanel(String name) {
        TerminalListResult result = AppConfig.currentTerminal;
        if (result != null) {
            allTerminalText.setVisibility(View.GONE);
            titleMiddleLayout.setVisibility(View.VISIBLE);

            int fencingCount = PrefUtil.getInt(this, result.terminalid + "fencingCount", 0);
            int alarmCount = PrefUtil.getInt(this, result.terminalid + "alarmCount", 0);
            int silenceCount = PrefUtil.getInt(this, result.terminalid + "silenceCount", 0);

            fencingIndicator.setVisibility(fencingCount > 0 ? View.VISIBLE : View.GONE);
            alarmIndicator.setVisibility(alarmCount > 0 ? View.VISIBLE : View.GONE);
            silenceIndicator.setVisibility(silenceCount > 0 ? View.VISIBLE : View.GONE);

            titleTerminalName.setText(TerminalUtil.getName(result.terminalid));
            Bitmap headImage = TerminalGallery.loadIcon(this, result.userterminalid,
                    TerminalUtil.getGender(result.terminalid));
            titleTerminalIcon.setImageBitmap(headImage);

            updatePedometer(result.terminalid);

            if (locationCallback != null && !locationCallback.terminalId.equals(result.terminalid)) {
                locationCallback.cancel();
            }

            // The chat button shows only when the terminal's config has wechat set to 1.
            TerminalConfigResult setting = AppConfig.terminalConfigMap.get(result.terminalid);
            if (setting != null && setting.wechat == 1) {
                mapBottomMiddle.setVisibility(View.VISIBLE);
                setChatBadge(result.chatMsgCount);
            } else {
                mapBottomMiddle.setVisibility(View.GONE);
            }
        } else {
            titleMiddleLayout.setVisibility(View.GONE);
            allTerminalText.setVisibility(View.VISIBLE);
            if (locationCallback != null) {
                locationCallback.cancel();
            }
            chatRedPoint.setVisibility(View.INVISIBLE);
        }

        locationButton.setEnabled(true);
        locationRequestReady = true;
        callButton.setEnabled(true);
    }

    /**
     * Looks up a terminal by id in the current list, so after a reload the selection points at an
     * object from that list. Returns null when the terminal is gone.
     */
    private TerminalListResult findTerminal(String terminalid) {
        for (TerminalListResult terminal : AppConfig.terminalList) {
            if (terminal.terminalid.equals(terminalid)) {
                return terminal;
            }
        }
        return null;
    }

    /**
     * Caps the badge text: 150 unread shows "99+", 7 shows "7", and 0 hides the badge.
     */
    private void setChatBadge(int count) {
        if (count > 99) {
            chatRedPoint.setText("99+");
            chatRedPoint.setVisibility(View.VISIBLE);
        } else if (count > 0) {
            chatRedPoint.setText(String.valueOf(count));
            chatRedPoint.setVisibility(View.VISIBLE);
        } else {
            chatRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the last step count saved in DB, and only when the terminal's config has pedometer set
     * to 1.
     */
    private void updatePedometer(String terminalId) {
        TerminalConfigResult setting = AppConfig.terminalConfigMap.get(terminalId);
        if (setting != null && setting.pedometer == 1) {
            blueFootLayout.setVisibility(View.VISIBLE);
            String count = DB.getStepCount(this, AppConfig.userId, terminalId);
            stepCountText.setText(count);
        } else {
            blueFootLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts one download thread per terminal whose icon path is not cached or whose cached file
     * is missing, adding each to pendingIconCount. A new random file name under the icon directory
     * is used when no path is cached.
     */
    private void checkTerminalIcons() {
        ensureDirs();
        for (TerminalListResult terminal : AppConfig.terminalList) {
            String path = PrefUtil.getString(getApplicationContext(), terminal.userterminalid + "icon", null);
            if (path == null) {
                pendingIconCount++;
                String newPath = FilePaths.ICON_DIR + "/" + UUID.randomUUID().toString() + ".png";
                new Thread(new IconLoadTask(terminal.userterminalid, newPath, this)).start();
                continue;
            }
            if (!new File(path).exists()) {
                pendingIconCount++;
                new Thread(new IconLoadTask(terminal.userterminalid, path, this)).start();
            }
        }
    }

    private void ensureDirs() {
        File file = new File(FilePaths.ICON_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        File thumb = new File(FilePaths.THUMBNAIL_DIR);
        if (!thumb.exists()) {
            thumb.mkdirs();
        }
    }

    /**
     * With one terminal it is always the selection. With several, a previous selection is kept by
     * id if it still exists, otherwise all-terminals mode applies.
     */
    private void refreshTerminalList() {
        if (AppConfig.terminalInfoMap.size() == 1) // 只绑定了一个终端
        {
            AppConfig.currentTerminal = AppConfig.terminalList.get(0);
            updateTerminalPanel(getString(R.string.all_people));
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            if (AppConfig.currentTerminal != null) {
                AppConfig.currentTerminal = findTerminal(AppConfig.currentTerminal.terminalid);
            }
            updateTerminalPanel(getString(R.string.all_people));
            bottomLayout.setVisibility(AppConfig.currentTerminal == null ? View.INVISIBLE : View.VISIBLE);
        }

        // Recomputed before notifyDataSetChanged so the adapter's getCount matches the new list.
        int size = AppConfig.terminalInfoMap.size();
        if (size != 0 && size != 1) {
            listItemCount = size + 2;
        } else {
            listItemCount = size + 1;
        }

        List<String> icons = buildIconList();
        terminalGallery.setIcons(icons);

        if (terminalAdapter != null) {
            terminalAdapter.notifyDataSetChanged();
        }

        if (AppConfig.terminalInfoMap.isEmpty()) {
            personNameText.setText("");
        } else {
            rightLinkLine.setVisibility(View.VISIBLE);
            // The gallery centres on the selected terminal, or on the first one in all-terminals
            // mode.
            if (AppConfig.currentTerminal != null) {
                int index = AppConfig.terminalList.indexOf(AppConfig.currentTerminal);
                terminalGallery.selectItem(index);
                personNameText.setText(TerminalUtil.getName(AppConfig.currentTerminal.terminalid));
            } else {
                terminalGallery.selectItem(0);
                personNameText.setText(TerminalUtil.getName(AppConfig.terminalList.get(0).terminalid));
            }
        }
        // A single icon, from one terminal or from none, needs no link lines.
        if (icons.size() == 1) {
            leftLinkLine.setVisibility(View.INVISIBLE);
            rightLinkLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the list and info map from the JSON cached by reply 1036, so terminals appear
     * before the network answers. Any failure while parsing or pairing the entries empties both.
     */
    private void loadCachedTerminals() {
        try {
            String terminalInfosJson = PrefUtil.getString(getApplicationContext(),
                    "QueryUserTerminalInfoParams" + AppConfig.userId, null);
            if (!TextUtils.isEmpty(terminalInfosJson)) {
                String terminalListJson = PrefUtil.getString(getApplicationContext(),
                        "TerminalListParams" + AppConfig.userId, null);
                AppConfig.terminalList = new Gson().fromJson(terminalListJson,
                        new TypeToken<List<TerminalListResult>>() {
                        }.getType());
                List<QueryUserTerminalInfoResult> terminalInfos = new Gson().fromJson(terminalInfosJson,
                        new TypeToken<List<QueryUserTerminalInfoResult>>() {
                        }.getType());

                for (int i = 0; i < terminalInfos.size(); i++) {
                    AppConfig.terminalInfoMap.put(AppConfig.terminalList.get(i).terminalid, terminalInfos.get(i));
                }
            }
        } catch (Exception e) {
            if (AppConfig.terminalList != null) {
                AppConfig.terminalList.clear();
            }
            AppConfig.terminalInfoMap.clear();
        }

        // Registered after the cached list is in place, so the first count covers its terminals.
        registerMsgObserver();

        if (AppConfig.terminalInfoMap.size() == 1) // 只绑定了一个终端
        {
            AppConfig.currentTerminal = AppConfig.terminalList.get(0);
            updateTerminalPanel(getString(R.string.all_people));
            bottomLayout.setVisibility(View.VISIBLE);
        }

        int size = AppConfig.terminalInfoMap.size();
        if (size != 0 && size != 1) {
            listItemCount = size + 2;
        } else {
            listItemCount = size + 1;
        }

        List<String> icons = buildIconList();
        // The gallery gets its adapter here, and later rebuilds go through setIcons.
        TerminalIconAdapter adapter = new TerminalIconAdapter(icons, getApplicationContext());
        terminalGallery.setAdapter(adapter);

        if (AppConfig.terminalInfoMap.isEmpty()) {
            personNameText.setText("");
        }

        showKickUsers();
    }

    /**
     * Shows a dialog, without a refresh option, for every kick record stored for this user, then
     * deletes the records so each appears once.
     */
    private void showKickUsers() {
        List<UserReadResult.KickUser> kickUsers = PushDataQueries.getKickUsers(getContentResolver(),
                AppConfig.userId);
        if (kickUsers != null) {
            for (int i = 0; i < kickUsers.size(); i++) {
                showKickDialog(kickUsers.get(i), false);
            }
        }
        PushDataQueries.deleteKickUsers(getContentResolver(), AppConfig.userId);
    }

    private void initScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        AppConfig.screenWidth = displayMetrics.widthPixels;
        AppConfig.screenHeight = displayMetrics.heightPixels;
        // contentWidth is the screen width minus 30 dp.
        AppConfig.contentWidth = AppConfig.screenWidth - DensityUtil.dip2px(this, 30f);
    }

    private void showLocusPanel() {
        // Built lazily above the 56 dp bottom bar, and made visible again on later calls. Every
        // opening resets the range to the current day: months and days below 10 get a leading
        // zero, so month 3 becomes "03", and the range runs from "000000" to "235959".
        if (locusPanel == null) {
            locusPanel = new LocusPanelView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.bottomMargin = DensityUtil.dip2px(getApplicationContext(), 56.0F);
            mapContainer.addView(locusPanel, params);

            startTimeText = (TextView) locusPanel.findViewById(R.id.start_text);
            startTimeText.setOnClickListener(this);
            stopTimeText = (TextView) locusPanel.findViewById(R.id.stop_text);
            stopTimeText.setOnClickListener(this);
            busSwitch = (ImageView) locusPanel.findViewById(R.id.bsswitch);
            busSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap flips between bus off (type 1) and bus on (type 0), and the switch
                    // image follows.
                    if (busOn) {
                        busOn = false;
                        locusType = 1;
                        busSwitch.setImageResource(R.drawable.switch_close);
                    } else {
                        busOn = true;
                        locusType = 0;
                        busSwitch.setImageResource(R.drawable.switch_open);
                    }
                }
            });
            lineSwitch = (ImageView) locusPanel.findViewById(R.id.lineswitch);
            lineSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Controls whether playback draws the line; the value is passed to playLocus
                    // when the track reply arrives.
                    if (lineOn) {
                        lineOn = false;
                        lineSwitch.setImageResource(R.drawable.switch_close);
                    } else {
                        lineOn = true;
                        lineSwitch.setImageResource(R.drawable.switch_open);
                    }
                }
            });
            locusPanel.findViewById(R.id.track_image_ok).setOnClickListener(this);
            locusPanel.setOnClickBottomListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideLocusPanel();
                }
            });
        } else {
            locusPanel.setVisibility(View.VISIBLE);
        }

        TerminalListResult terminal = AppConfig.currentTerminal;
        String terminalId = terminal == null ? null : terminal.terminalid;
        TerminalConfigResult setting = terminalId == null ? null : AppConfig.terminalConfigMap.get(terminalId);
        // The wifi option is enabled only when the selected terminal's config has wifi set to 1.
        locusPanel.setWifiEnabled(setting != null && setting.wifi == 1);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        String monthStr = month < 10 ? "0" + month : "" + month;
        String dayStr = day < 10 ? "0" + day : "" + day;

        String start = year + "-" + monthStr + "-" + dayStr + " 00:00";
        String end = year + "-" + monthStr + "-" + dayStr + " 23:59";
        startTimeText.setText(start);
        stopTimeText.setText(end);
        endTime = year + monthStr + dayStr + "235959";
        startTime = year + monthStr + dayStr + "000000";

        panelHidden = false;
    }

    private void hideLocusPanel() {
        // Enables the track button again, because opening the panel disabled it.
        if (locusPanel != null) {
            locusPanel.setVisibility(View.INVISIBLE);
            panelHidden = true;
            trackButton.setEnabled(true);
        }
    }

    /**
     * 切换终端列表
     */
    private void toggleTerminalList() {
        // Calls within 600 ms of the last show or hide are ignored. The view and its listeners are
        // created on first use, and after that each call toggles it.
        long current = System.currentTimeMillis();
        if (current - lastTerminalListTime < 600) {
            return;
        }

        if (terminalListView == null) {
            terminalListView = new TerminalListView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mapContainer.addView(terminalListView, params);

            // 终端列表下拉刷新
            terminalListView.setRefreshListener(new PullRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // If the session key was lost, it is restored from preferences together with
                    // the screen size and default icon path before refreshing.
                    if (AppConfig.userKey == null) {
                        AppConfig.userKey = PrefUtil.getString(getApplicationContext(), "userkey", null);
                        AppConfig.userId = PrefUtil.getString(getApplicationContext(), "userid", null);

                        initScreenSize();

                        AppConfig.defaultIcon = getFilesDir() + "/default_icon.png";
                    }

                    // A refresh while a load is already running only stops the spinner; it does
                    // not send a second request.
                    if (terminalListLoading) {
                        terminalListView.onRefreshComplete();
                    } else {
                        terminalListLoading = true;
                        terminalListRefreshing = true;
                        NetClient.request(mainHandler,
                                new TerminalListParams(AppConfig.userKey, AppConfig.userId),
                                getApplicationContext());
                    }
                }

                @Override
                public void onLoadMore() {
                }
            });

            terminalListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long current = System.currentTimeMillis();
                    if (!terminalListHidden && current - lastTerminalListTime > 600) {
                        terminalListView.hide();
                        lastTerminalListTime = current;
                        terminalListHidden = true;
                    }
                }
            });

            terminalListView.setLvItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Raw list positions are one higher than adapter rows, so one is subtracted.
                    // With several terminals, row 0 is "all", the last row is "add", and row i
                    // opens terminal i-1. A long press on those two rows does nothing but hide the
                    // list.
                    terminalListView.setVisibility(View.INVISIBLE);
                    terminalListHidden = true;
                    viewMode = ViewMode.clear;
                    position -= 1;

                    if (AppConfig.terminalInfoMap.size() == 1) {
                        if (position == 0) {
                            Intent intent = new Intent(MyMainActivity.this, TerminalSettingCenterActivity.class);
                            intent.putExtra("terminal", AppConfig.terminalList.get(0));
                            startActivity(intent);
                        }
                    } else if (AppConfig.terminalInfoMap.size() > 1
                            && position != 0 && position != listItemCount - 1) {
                        AppLog.getInstance().info("===\u957f\u6309\u5207\u6362terminal\uff1a");
                        Intent intent = new Intent(MyMainActivity.this, TerminalSettingCenterActivity.class);
                        intent.putExtra("terminal", AppConfig.terminalList.get(position - 1));
                        startActivity(intent);
                    }
                    return false;
                }
            });

            terminalListView.setLvItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!terminalListHidden) {
                        // Uses the same one-row shift as the long press. With 3 terminals (5
                        // rows), raw position 2 becomes row 1 and selects terminal 0, raw position
                        // 1 becomes row 0 and shows all terminals, and raw position 5 becomes row
                        // 4 and opens the add screen.
                        position -= 1;

                        if (AppConfig.terminalInfoMap.size() == 0) {
                            closeTerminalList();
                            setViewMode(ViewMode.clear);
                            startAddDevice();
                        } else if (AppConfig.terminalInfoMap.size() == 1) {
                            closeTerminalList();
                            if (position == 0) {
                                selectTerminal(position);
                            } else {
                                setViewMode(ViewMode.clear);
                                startAddDevice();
                            }
                        } else if (AppConfig.terminalInfoMap.size() > 1) {
                            closeTerminalList();

                            if (position == 0) {
                                clearSelectedTerminal();
                                setViewMode(ViewMode.clear);
                                // 显示全部终端
                                updateTerminalPanel(getString(R.string.all_people));
                                requestLocations();
                            } else if (position == listItemCount - 1) {
                                setViewMode(ViewMode.clear);
                                startAddDevice();
                            } else {
                                selectTerminal(position - 1);
                            }
                        }
                    }
                }
            });

            terminalAdapter = new TerminalAdapter(this);
            terminalListView.setAdapter(terminalAdapter);
        }

        if (terminalListHidden) {
            terminalListView.show();
            lastTerminalListTime = current;
            terminalListHidden = false;
        } else {
            terminalListView.hide();
            lastTerminalListTime = current;
            terminalListHidden = true;
        }
    }

    /**
     * The stored "products" value picks the add screen: "1" opens AddDeviceWithImeiActivity, "2"
     * (also the default) opens AddDeviceWithCidActivity, and anything else opens
     * AddDeviceActivity. addDeviceIntent makes the same choice but returns the Intent for the
     * animated menu start.
     */
    private void startAddDevice() {
        String products = PrefUtil.getString(this, "products", "2");
        AppLog.getInstance().debug("products:" + products);
        if ("1".equals(products)) {
            startActivity(new Intent(this, AddDeviceWithImeiActivity.class));
        } else if ("2".equals(products)) {
            startActivity(new Intent(this, AddDeviceWithCidActivity.class));
        } else {
            startActivity(new Intent(this, AddDeviceActivity.class));
        }
    }

    private Intent addDeviceIntent() {
        String products = PrefUtil.getString(this, "products", "2");
        if ("1".equals(products)) {
            return new Intent(this, AddDeviceWithImeiActivity.class);
        } else if ("2".equals(products)) {
            return new Intent(this, AddDeviceWithCidActivity.class);
        } else {
            return new Intent(this, AddDeviceActivity.class);
        }
    }

    /**
     * Created lazily as a 50 dp strip at the top of the map container. Taps on it, throttled, open
     * the network help screen.
     */
    private void showNetworkWarning() {
        if (networkWarningView == null) {
            networkWarningView = new NetworkWarningView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50f));
            mapContainer.addView(networkWarningView, params);
            networkWarningView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (throttleClick()) {
                        startActivity(new Intent(MyMainActivity.this, NetWorkWarningActivity.class));
                    }
                }
            });
        } else {
            networkWarningView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNetworkWarning() {
        if (networkWarningView != null) {
            networkWarningView.setVisibility(View.GONE);
        }
    }

    private void hideTip() {
        tipView.setVisibility(View.GONE);
    }

    @Override
    public void onUserKicked(UserReadResult.KickUser kick) {
        if (locationCallback != null) {
            locationCallback.cancel();
        }
        setViewMode(ViewMode.clear);
        showKickDialog(kick, true);
    }

    public void showUpdateDialog(final String path) {
        new ConfirmDialog(this, getString(R.string.update_app_title),
                getString(R.string.update_app_explain), new DialogListener() {
            @Override
            public void onConfirm() {
                // Confirming hands the downloaded package file to the system installer through
                // ACTION_VIEW with the APK MIME type.
                Uri uri = Uri.fromFile(new File(path));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * when user touch the screen, first get event here
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return resideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public void playMenuAnimation() {
        MenuAnimator.play(custodyItem, safezoneItem, numberSetItem, alarmItem, terminalGallery);
    }

    /**
     * A second back press within 2 seconds finishes the activity; otherwise a toast shows and the
     * time is recorded. Presses at 0 s and 1.5 s exit, while presses at 0 s and 3 s only show the
     * toast twice.
     */
    public void confirmExit() {
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            ToastUtil.show(getApplicationContext(), getString(R.string.press_to_exit));
            lastBackTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    public FrameLayout getMapContainer() {
        return mapFragment.getMapContainer();
    }

    /**
     * Removes only the queued message 2. A request already sent still gets its reply.
     */
    public void stopLocationRequests() {
        locationHandler.removeMessages(2);
        locating = false;
        trackingPending = false;
    }

    /**
     * Swaps only when the action buttons are showing, so repeated calls do nothing. The chat
     * button stops taking clicks while the playback controls are out.
     */
    public void showLocusControls() {
        if (bottomRadioGroup.getVisibility() == View.VISIBLE) {
            hideGroup(bottomRadioGroup, true);
            showGroup(locusControlLayout, true);
            chatButton.setClickable(false);
        }
    }

    public void showBottomRadio() {
        if (locusControlLayout.getVisibility() == View.VISIBLE) {
            hideGroup(locusControlLayout, true);
            showGroup(bottomRadioGroup, true);
            chatButton.setClickable(true);
        }
    }

    @Override
    public void onDone() {
        TerminalListResult result = AppConfig.currentTerminal;
        if (result != null) {
            TerminalConfigResult setting = AppConfig.terminalConfigMap.get(result.terminalid);
            if (setting != null && setting.wechat == 1) {
                mapBottomMiddle.setVisibility(View.VISIBLE);
                setChatBadge(result.chatMsgCount);
            } else {
                mapBottomMiddle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (throttleClick()) {
            switch (view.getId()) {
                case R.id.title_bar_left_iv:
                    resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
                    menuOpened = true;
                    break;

                case R.id.title_bar_right_iv:
                    hideLocusPanel();
                    toggleTerminalList();
                    break;

                case R.id.map_uisettings_btn:
                    showMapTypeDialog();
                    break;

                case R.id.phone_location_btn:
                    // Toggling the phone's own position needs the network. Without it a toast is
                    // shown and the flag does not change.
                    if (MapNavigator.isNetworkAvailable(this)) {
                        mapController.showPhoneLocation(phoneLocationFlag);
                        phoneLocationButton.setChecked(phoneLocationFlag);
                        phoneLocationFlag = !phoneLocationFlag;
                        break;
                    }
                    ToastUtil.show(this,
                            "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
                    break;

                // Each menu entry opens its screen for the terminal centred in the gallery, passed
                // by id or as the parcelable terminal, after the ring animation. When no terminal
                // info exists, it opens the add-device screen instead.
                case R.id.custodyLayout:
                    if (AppConfig.terminalInfoMap != null && !AppConfig.terminalInfoMap.isEmpty()) {
                        Intent intent = new Intent(this, SecurityActivity.class);
                        int selectedItemIndex = terminalGallery.getSelectedItemIndex();
                        Bundle bundle = new Bundle();
                        bundle.putString("terminalid", AppConfig.terminalList.get(selectedItemIndex).terminalid);
                        intent.putExtras(bundle);
                        ((ResideMenuItem) view).startWithAnimation(menuClickRing, intent);
                        break;
                    }
                    ((ResideMenuItem) view).startWithAnimation(menuClickRing, addDeviceIntent());
                    break;

                case R.id.numbersetLayout:
                    if (AppConfig.terminalInfoMap != null && !AppConfig.terminalInfoMap.isEmpty()) {
                        Intent intent = new Intent(this, NewFamilySettingActivity.class);
                        int selectedItemIndex = terminalGallery.getSelectedItemIndex();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("terminal", AppConfig.terminalList.get(selectedItemIndex));
                        intent.putExtras(bundle);
                        ((ResideMenuItem) view).startWithAnimation(menuClickRing, intent);
                        break;
                    }
                    ((ResideMenuItem) view).startWithAnimation(menuClickRing, addDeviceIntent());
                    break;

                case R.id.safezoneLayout:
                    if (AppConfig.terminalInfoMap != null && !AppConfig.terminalInfoMap.isEmpty()) {
                        Intent intent = new Intent(this, SafetyActivity.class);
                        int selectedItemIndex = terminalGallery.getSelectedItemIndex();
                        Bundle bundle = new Bundle();
                        bundle.putString("terminalid", AppConfig.terminalList.get(selectedItemIndex).terminalid);
                        intent.putExtras(bundle);
                        ((ResideMenuItem) view).startWithAnimation(menuClickRing, intent);
                        break;
                    }
                    ((ResideMenuItem) view).startWithAnimation(menuClickRing, addDeviceIntent());
                    break;

                case R.id.myalarmLayout:
                    if (AppConfig.terminalInfoMap != null && !AppConfig.terminalInfoMap.isEmpty()) {
                        Intent intent = new Intent(this, NewTerminalSettingActivity.class);
                        int selectedItemIndex = terminalGallery.getSelectedItemIndex();
                        Bundle bundle = new Bundle();
                        bundle.putString("terminalid", AppConfig.terminalList.get(selectedItemIndex).terminalid);
                        intent.putExtras(bundle);
                        ((ResideMenuItem) view).startWithAnimation(menuClickRing, intent);
                        break;
                    }
                    ((ResideMenuItem) view).startWithAnimation(menuClickRing, addDeviceIntent());
                    break;

                case R.id.help:
                    startActivity(new Intent(this, AboutActivity.class));
                    break;

                case R.id.reside_update:
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        ToastUtil.show(getApplicationContext(), getString(R.string.check_sdcard));
                        break;
                    }
                    // No new check while the push service reports a download in progress.
                    // Otherwise the version code and channel go to the server, and case 1047
                    // closes the wait dialog.
                    if (!pushBinder.isDownloading()) {
                        waitDialog.show();
                        PackageInfo packageInfo;
                        try {
                            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            packageInfo = null;
                        }
                        if (packageInfo != null) {
                            NetClient.request(mainHandler, new GetNewAppParams(1, "" + packageInfo.versionCode,
                                    getResources().getString(R.string.channel)), this);
                        }
                    }
                    break;

                case R.id.reside_setting:
                    startActivity(new Intent(this, SettingActivity.class));
                    break;

                case R.id.start_text:
                    // Each picker starts from the current start or end value and writes the chosen
                    // time back into it, while updating its text view itself.
                    new DateTimePickerDialog(this, new DateTimePickerDialog.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(String time) {
                            startTime = time;
                        }
                    }, startTime, 1, startTimeText).show();
                    break;

                case R.id.stop_text:
                    new DateTimePickerDialog(this, new DateTimePickerDialog.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(String time) {
                            endTime = time;
                        }
                    }, endTime, 2, stopTimeText).show();
                    break;

                case R.id.track_image_ok:
                    // Before the track query, any locate is deactivated and cancelled, the panel
                    // closes, playback stops and polling ends, so no location reply switches the
                    // mode while the track loads. The reply arrives as 1009.
                    if (locationCallback != null) {
                        locationCallback.active = false;
                        locationRequestReady = true;
                        locationCallback.cancel();
                    }
                    hideLocusPanel();
                    mapController.stopLocus();
                    if (locating) {
                        stopLocationRequests();
                    }
                    NetClient.request(mainHandler, new LocusParams(AppConfig.userKey,
                            AppConfig.currentTerminal.terminalid, startTime, endTime, locusType), this);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.first_activity);
        // After recreation the login state comes back from the saved bundle, and the list counts
        // as loaded so that reconnects do not refetch it. View lookups wait for onMapLoaded,
        // because the map fragment supplies the views.
        if (bundle != null) {
            AppConfig.userKey = bundle.getString("userkey");
            AppConfig.userId = bundle.getString("userid");
            AppConfig.isLogin = bundle.getBoolean("isLogin");
            terminalListLoaded = true;
        }
        context = this;
        PushManager.getInstance().initialize(this);
        // Binding creates the service if needed. pushBinder is set asynchronously in
        // serviceConnection.
        bindService(new Intent(this, MainService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        ActivityStack.getInstance().add(this);
        initScreenSize();
        initResideMenu();
        waitDialog = new WaitDialog(this, R.style.wait_dialog);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(false);
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    }

    @Override
    protected void onDestroy() {
        // Marks both handlers destroyed so workers stop posting and locationHandler drops queued
        // polls. The selection and change flags in AppConfig are reset so the next instance starts
        // from a first resume.
        super.onDestroy();
        if (pushBinder != null) {
            pushBinder.unregister(this);
            unbindService(serviceConnection);
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        getContentResolver().unregisterContentObserver(msgObserver);
        waitDialog.dismiss();
        mainHandler.destroyed = true;
        if (locationCallback != null) {
            locationCallback.active = false;
            locationCallback.cancel();
        }
        locationHandler.destroyed = true;
        locationHandler.removeMessages(2);
        if (popupShowing) {
            popupWindow.dismiss();
        }
        AppConfig.currentTerminal = null;
        AppConfig.isLogin = false;
        AppConfig.firstResume = true;
        AppConfig.terminalListChanged = false;
        AppConfig.terminalInfoChanged = false;
        ActivityStack.getInstance().remove(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes things in this order: the track panel (returning to location mode), then the
        // terminal list, then the side menu, and finally the two-press exit check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (panelHidden) {
                if (terminalListHidden) {
                    if (menuOpened) {
                        resideMenu.closeMenu();
                        menuOpened = false;
                    } else {
                        confirmExit();
                    }
                } else {
                    terminalListView.dismiss();
                    terminalListHidden = true;
                }
            } else {
                hideLocusPanel();
                setViewMode(ViewMode.location);
            }
        }
        return false;
    }

    @Override
    public void onMapLoaded(View view) {
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
        BannerView bannerView = new BannerView(this, ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");
        final AdView youmiAdView = new AdView(this, AdSize.FIT_SCREEN);
        requestPermissions();
        bannerView.setRefresh(30);
        // The close button appears once either ad view delivers an ad. When the first banner
        // reports no ad, the second ad view is added to the same layout.
        bannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onADReceiv() {
                AppLog.getInstance().debug("=================Banner onADReceiv");
                closeAdButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNoAD(int errorCode) {
                AppLog.getInstance().debug("BannerNoAD\uff0ceCode=" + errorCode);
                adLayout.addView(youmiAdView);
            }
        });
        closeAdButton = findViewById(R.id.close_ad_btn);
        closeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adLayout.setVisibility(View.INVISIBLE);
                closeAdButton.setVisibility(View.INVISIBLE);
            }
        });
        youmiAdView.setAdListener(new AdViewListener() {
            @Override
            public void onFailedToReceivedAd(AdView adView) {
            }

            @Override
            public void onReceivedAd(AdView adView) {
                closeAdButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwitchedAd(AdView adView) {
            }
        });
        adLayout.addView(bannerView);
        bannerView.loadAD();
        checkAppUpdate();
        mapContainer = mapFragment.getMapContainer();
        blueFootLayout = view.findViewById(R.id.blue_foot_ll);
        blueFootLayout.setOnClickListener(bottomClickListener);
        titleMiddleLayout = view.findViewById(R.id.title_middle_ll);
        titleTerminalName = (TextView) view.findViewById(R.id.title_bar_terminal_name_tv);
        titleTerminalIcon = (ImageView) view.findViewById(R.id.title_bar_terminal_icon_iv);
        fencingIndicator = view.findViewById(R.id.fencing_indicator);
        alarmIndicator = view.findViewById(R.id.alarm_indicator);
        silenceIndicator = view.findViewById(R.id.silence_indicator);
        mapBottomMiddle = view.findViewById(R.id.map_bottom_middle_rl);
        bottomRadioGroup = (LinearLayout) view.findViewById(R.id.fragment_baidumap_actionbar_radioGroup);
        locationButton = view.findViewById(R.id.fragment_baidumap_actionbar_ll1);
        locationButton.setOnClickListener(bottomClickListener);
        trackButton = view.findViewById(R.id.fragment_baidumap_actionbar_ll2);
        trackButton.setOnClickListener(bottomClickListener);
        callButton = view.findViewById(R.id.fragment_baidumap_actionbar_ll3);
        callButton.setOnClickListener(bottomClickListener);
        monitorButton = view.findViewById(R.id.fragment_baidumap_actionbar_ll4);
        monitorButton.setOnClickListener(bottomClickListener);
        chatButton = view.findViewById(R.id.fragment_baidumap_actionbar_chat);
        chatButton.setOnClickListener(bottomClickListener);
        locusPlayButton = (ImageView) view.findViewById(R.id.locus_play_contol_play_iv);
        locusPlayButton.setOnClickListener(locusClickListener);
        locusSeekBar = (SeekBar) view.findViewById(R.id.locus_play_contol_seekbar);
        locusPrevButton = (ImageView) view.findViewById(R.id.locus_play_contol_playPre_iv);
        locusNextButton = (ImageView) view.findViewById(R.id.locus_play_contol_playNext_iv);
        locusPrevButton.setOnClickListener(locusClickListener);
        locusNextButton.setOnClickListener(locusClickListener);
        locusControlLayout = (LinearLayout) view.findViewById(R.id.fragment_baidumap_locus_play_control);
        bottomLayout = view.findViewById(R.id.fragment_baidumap_bottom_rl);
        bottomChangeButton = (Button) findViewById(R.id.bottom_change_btn);
        bottomChangeButton.setOnClickListener(bottomClickListener);
        view.findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        allTerminalText = (TextView) view.findViewById(R.id.title_all_terminal_tv);
        ((ImageView) findViewById(R.id.title_bar_right_iv)).setOnClickListener(this);
        titleRedPoint = view.findViewById(R.id.title_red_point);
        chatRedPoint = (TextView) view.findViewById(R.id.chat_red_point);
        stepCountText = (TextView) view.findViewById(R.id.step_count_tv);
        phoneLocationButton = (RadioButton) view.findViewById(R.id.phone_location_btn);
        phoneLocationButton.setOnClickListener(this);
        mapController = mapFragment.getMapController();
        // When logged in, cached terminals show at once and a fresh list is requested. A launch
        // with what=2014 opens the security screen if the id is already in the cached map, because
        // the fresh list has not arrived yet.
        if (AppConfig.isLogin) {
            loadCachedTerminals();
            if (terminalListLoading) {
                return;
            }
            terminalListLoading = true;
            waitDialog.show();
            NetClient.request(mainHandler, new TerminalListParams(AppConfig.userKey, AppConfig.userId), this);
            if (getIntent().getIntExtra("what", 0) == 2014) {
                String terminalId = getIntent().getStringExtra("terminalid");
                if (terminalId != null && AppConfig.terminalInfoMap.keySet().contains(terminalId)) {
                    Intent intent = new Intent(this, SecurityActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("terminalid", terminalId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        } else {
            // When not logged in, cached data for the saved user id is shown. Only a what=2014
            // launch with saved credentials logs in here; otherwise login waits for a connectivity
            // change.
            AppConfig.userId = PrefUtil.getString(this, "userid", null);
            loadCachedTerminals();
            if (getIntent().getIntExtra("what", 0) == 2014) {
                String username = PrefUtil.getString(this, "username", null);
                String password = PrefUtil.getString(this, "password", null);
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    NetClient.request(mainHandler, new LoginParams(username, password), this);
                }
            }
        }
        if (!MapNavigator.isNetworkAvailable(context)) {
            showNetworkWarning();
        }
        // On reconnect the warning hides, then the app logs in with saved credentials if needed,
        // or fetches the list if it has not been loaded. On disconnect the warning shows.
        networkReceiver = new NetworkReceiver() {
            @Override
            public void onNetworkChanged(boolean connected) {
                if (connected) {
                    hideNetworkWarning();
                    if (!AppConfig.isLogin) {
                        String username = PrefUtil.getString(MyMainActivity.this, "username", null);
                        String password = PrefUtil.getString(MyMainActivity.this, "password", null);
                        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                            NetClient.request(mainHandler, new LoginParams(username, password), MyMainActivity.this);
                        }
                    } else if (!terminalListLoaded && !terminalListLoading) {
                        terminalListLoading = true;
                        NetClient.request(mainHandler,
                                new TerminalListParams(AppConfig.userKey, AppConfig.userId),
                                getApplicationContext());
                    }
                } else {
                    showNetworkWarning();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        view.findViewById(R.id.map_uisettings_btn).setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.getInstance().debug("onNewIntent");
        // Same what=2014 handling as at start-up, for an activity that is already running.
        if (intent.getIntExtra("what", 0) == 2014) {
            String terminalId = intent.getStringExtra("terminalid");
            if (terminalId != null && AppConfig.terminalInfoMap.keySet().contains(terminalId)) {
                Intent securityIntent = new Intent(this, SecurityActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("terminalid", terminalId);
                securityIntent.putExtras(bundle);
                startActivity(securityIntent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inBackground = true;
        MobclickAgent.onPause(this);
        mainHandler.removeMessages(891);
        if (locating) {
            if (trackingPending) {
                resumeTrackPending = true;
            } else {
                resumeLocationPending = true;
            }
            locationHandler.removeMessages(2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
        MobclickAgent.onResume(this);
        scheduleRefresh();
        if (AppConfig.firstResume) {
            AppConfig.firstResume = false;
        } else if (AppConfig.terminalListChanged) {
            AppConfig.terminalListChanged = false;
            AppConfig.terminalInfoChanged = false;
            resumeTrackPending = false;
            resumeLocationPending = false;
            setViewMode(ViewMode.clear);
            if (!terminalListLoading) {
                waitDialog.show();
                terminalListLoading = true;
                NetClient.request(mainHandler, new TerminalListParams(AppConfig.userKey, AppConfig.userId), this);
            }
        } else {
            if (AppConfig.terminalInfoChanged) {
                AppConfig.terminalInfoChanged = false;
                if (AppConfig.currentTerminal != null) {
                    int index = AppConfig.terminalList.indexOf(AppConfig.currentTerminal);
                    terminalGallery.selectItem(index);
                    personNameText.setText(TerminalUtil.getName(AppConfig.currentTerminal.terminalid));
                } else {
                    terminalGallery.selectItem(0);
                    personNameText.setText(TerminalUtil.getName(AppConfig.terminalList.get(0).terminalid));
                }
                if (terminalAdapter != null) {
                    terminalAdapter.notifyDataSetChanged();
                }
                List<String> icons = buildIconList();
                terminalGallery.setIcons(icons);
                updateTerminalPanel(getString(R.string.all_people));
            }
            refreshMsgCounts();
            if (AppConfig.terminalList != null && !AppConfig.terminalList.isEmpty()
                    && AppConfig.terminalList.get(terminalGallery.getSelectedItemIndex()) != null
                    && AppConfig.terminalList.get(terminalGallery.getSelectedItemIndex()).msgCount > 0) {
                menuRedPoint.setVisibility(View.VISIBLE);
            } else {
                menuRedPoint.setVisibility(View.INVISIBLE);
            }
            // In clear mode nothing is polling, so either every terminal is located or location
            // mode restarts for the selected one. If the selection changed while away, pending
            // restarts are dropped. Otherwise a loop interrupted by onPause restarts.
            if (viewMode == ViewMode.clear) {
                AppLog.getInstance().debug("======onResume4");
                if (AppConfig.currentTerminal == null) {
                    requestLocations();
                } else {
                    setViewMode(ViewMode.location);
                }
            } else if (lastTerminal != null && AppConfig.currentTerminal != null
                    && !AppConfig.currentTerminal.terminalid.equals(lastTerminal.terminalid)) {
                AppLog.getInstance().debug("========onResume1");
                resumeTrackPending = false;
                resumeLocationPending = false;
            } else if (resumeLocationPending) {
                resumeLocationPending = false;
                AppLog.getInstance().debug("======onResume3");
                sendLocationRequest();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("userkey", AppConfig.userKey);
        bundle.putString("userid", AppConfig.userId);
        bundle.putBoolean("isLogin", AppConfig.isLogin);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancelAll();
        updateIndicators();
    }

    /**
     * Runs on NetClient's executor. It fetches the step count synchronously, stores it in DB and
     * posts 889 so the UI reads it back. The activity is held weakly and checked again after the
     * request, because it may be gone by then.
     */
    private static class StepCountTask implements Runnable {

        private String userKey;

        private String terminalId;

        private WeakReference<MyMainActivity> activityRef;

        public StepCountTask(String userKey, String terminalId, MyMainActivity activity) {
            this.userKey = userKey;
            this.terminalId = terminalId;
            this.activityRef = new WeakReference<MyMainActivity>(activity);
        }

        private boolean isActivityGone() {
            return activityRef.get() == null;
        }

        @Override
        public void run() {
            if (!isActivityGone()) {
                String response = NetClient.requestSync(activityRef.get(),
                        new QueryStepCountParams(userKey, terminalId));
                if (response != null && NetClient.getState(response) == 0) {
                    QueryStepCountResult result = NetClient.parseObject(QueryStepCountResult.class, response);
                    MyMainActivity activity = activityRef.get();
                    if (activity != null) {
                        DB.saveStepCount(activity, AppConfig.userId, terminalId, result.stepcount);
                        SafeHandler handler = activity.getMainHandler();
                        if (handler != null && !handler.destroyed) {
                            Message msg = Message.obtain();
                            msg.what = 889;
                            msg.obj = terminalId;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rows come from listItemCount and AppConfig, not from item objects, so getItem returns null.
     * With several terminals, row 0 is "all", the last row is "add" and row i shows terminal i-1.
     * With one terminal, row 0 is that terminal and row 1 is "add". With none, the single row is
     * "add".
     */
    public class TerminalAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public TerminalAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listItemCount;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their holder in the view tag, so the lookups happen only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.selectperson_list_item, null);
                holder.headImage = (ImageView) convertView.findViewById(R.id.select_person_headimage);
                holder.nameText = (TextView) convertView.findViewById(R.id.select_person_name_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (AppConfig.terminalInfoMap.size() == 0) {
                holder.headImage.setImageResource(R.drawable.select_person_addperson);
                holder.nameText.setText(getString(R.string.add_watch));
            } else if (AppConfig.terminalInfoMap.size() == 1) {
                if (position == 0) {
                    holder.nameText.setText(TerminalUtil.getName(AppConfig.terminalList.get(position).terminalid));
                    holder.nameText.setSelected(true);
                    TerminalListResult result = AppConfig.terminalList.get(position);
                    Bitmap bitmap = TerminalGallery.loadIcon(getApplicationContext(),
                            result.userterminalid, TerminalUtil.getGender(result.terminalid));
                    holder.headImage.setImageBitmap(bitmap);
                }
                if (position == 1) {
                    holder.headImage.setImageResource(R.drawable.select_person_addperson);
                    holder.nameText.setText(getString(R.string.add_watch));
                }
            } else if (AppConfig.terminalInfoMap.size() > 1) {
                if (position == 0) {
                    holder.headImage.setImageResource(R.drawable.select_person_allpeople);
                    holder.nameText.setText(getString(R.string.all_people));
                } else if (position == listItemCount - 1) {
                    holder.headImage.setImageResource(R.drawable.select_person_addperson);
                    holder.nameText.setText(getString(R.string.add_watch));
                } else {
                    holder.nameText.setText(TerminalUtil.getName(AppConfig.terminalList.get(position - 1).terminalid));
                    holder.nameText.setSelected(true);
                    TerminalListResult result = AppConfig.terminalList.get(position - 1);
                    Bitmap bitmap = TerminalGallery.loadIcon(getApplicationContext(),
                            result.userterminalid, TerminalUtil.getGender(result.terminalid));
                    holder.headImage.setImageBitmap(bitmap);
                }
            }
            return convertView;
        }
    }

    public final class ViewHolder {
        public ImageView headImage;
        public TextView nameText;
    }

    /**
     * Handles the silent update check only. When NetClient reports network type 2, the package is
     * downloaded at once and the install prompt appears when the file is ready, or immediately if
     * download returns a path. On any other network a dialog asks first and then starts
     * MainService with type 2016, the URL and the version.
     */
    static class UpdateHandler extends SafeHandler {

        private WeakReference<MyMainActivity> activityRef;

        public UpdateHandler(WeakReference<MyMainActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(Message msg) {
            final MyMainActivity activity = activityRef.get();
            if (activity != null && msg.what == 1047) {
                String response = (String) msg.obj;
                if (response != null && NetClient.getState(response) == 0) {
                    final GetNewAppResult result = NetClient.parseObject(GetNewAppResult.class, response);
                    if (result.url != null) {
                        if (NetClient.getNetworkType(activity) == 2) {
                            String path = DownloadService.download(activity, result.url,
                                    "app_" + result.ver + ".apk", new ResultReceiver(this) {
                                        @Override
                                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                                            if (resultCode == 0) {
                                                String filePath = resultData
                                                        .getString(DownloadService.EXTRA_PATH);
                                                MyMainActivity mymain = activityRef.get();
                                                if (filePath != null && mymain != null) {
                                                    mymain.showUpdateDialog(filePath);
                                                }
                                            }
                                        }
                                    });
                            if (path != null) {
                                activity.showUpdateDialog(path);
                            }
                        } else {
                            new UpdateDialog(activity, result, new UpdateDialogListener() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(activity, MainService.class);
                                    intent.putExtra("type", 2016);
                                    intent.putExtra("url", result.url);
                                    intent.putExtra("ver", result.ver);
                                    MyMainActivity myMain = activityRef.get();
                                    if (myMain != null) {
                                        myMain.startService(intent);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onCheckedChanged(CompoundButton button, boolean checked) {
                                }
                            }).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * While the user drags, each progress change seeks with false. Releasing seeks once more with
     * true. Progress changes made by playback itself are ignored, because seeking is false then.
     */
    private class SeekListener implements SeekBar.OnSeekBarChangeListener {

        private boolean seeking;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seeking) {
                mapController.seekTo(progress, false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            mapController.seekTo(seekBar.getProgress(), true);
        }
    }

    /**
     * Downloads one terminal's avatar on its own thread. Result 101 caches the new path, and -1
     * caches a gender default so the download is not retried. Other results cache nothing, so the
     * next checkTerminalIcons tries again. It reports 888 whenever the activity is still alive and
     * its handler is not destroyed.
     */
    private static class IconLoadTask implements Runnable {

        private String userTerminalId;

        private String iconPath;

        private WeakReference<MyMainActivity> activityRef;

        public IconLoadTask(String userTerminalId, String iconPath, MyMainActivity activity) {
            this.userTerminalId = userTerminalId;
            this.iconPath = iconPath;
            this.activityRef = new WeakReference<MyMainActivity>(activity);
        }

        @Override
        public void run() {
            int ret = NetClient.downloadIcon(AppConfig.userKey, userTerminalId, iconPath);
            MyMainActivity activity = activityRef.get();
            if (activity != null) {
                if (ret == 101) {
                    PrefUtil.putString(activity, userTerminalId + "icon", iconPath);
                } else if (ret == -1) {
                    int gender = TerminalUtil.getGenderByUserTerminalId(userTerminalId);
                    if (gender == 1) {
                        PrefUtil.putString(activity, userTerminalId + "icon", AppConfig.maleIcon);
                    } else if (gender == 2) {
                        PrefUtil.putString(activity, userTerminalId + "icon", AppConfig.femaleIcon);
                    } else {
                        PrefUtil.putString(activity, userTerminalId + "icon", AppConfig.defaultIcon);
                    }
                }

                SafeHandler handler = activity.getMainHandler();
                if (handler != null && !handler.destroyed) {
                    handler.sendEmptyMessage(888);
                }
            }
        }
    }

    /**
     * Screen modes used by setViewMode and onResume; the bottom bar and polling follow the current
     * mode.
     */
    private enum ViewMode {
        clear, location, locusplay, trace
    }
}
