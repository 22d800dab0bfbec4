/*
 * Lets the user pick a map app and opens walking directions from their own position to a
 * destination, and also offers static helpers for list height, network state and degree
 * conversion. navigate shows a ChoiceDialog whose listener receives a package name, checks which
 * map apps are installed, then launches Baidu Map with the raw coordinates, launches Amap after
 * running both points through transformCoordinate, or opens a store page to install a map.
 * isPackageInstalled rescans the full installed package list on every call.
 */
package com.selravan.kids.nav;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.dialog.ChoiceDialog;
import com.selravan.kids.extra.dialog.PackageCheckListener;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class MapNavigator {

    /**
     * Multiplies by π/180, e.g. 180 gives π and 90 gives π/2.
     */
    public static double toRadians(double degrees) {
        return (degrees * Math.PI) / 180.0;
    }

    /**
     * Carries one converted longitude/latitude pair out of transformCoordinate.
     */
    private class GeoPoint {
        public double lng;

        public double lat;
    }

    // Converts Baidu coordinates to the coordinate system used by Amap
    private GeoPoint transformCoordinate(double y, double x) {
        // y is the latitude and x the longitude, as navigateWithAmap passes them; fixed offsets
        // are removed first and are not added back afterwards.
        x = x - 0.0065;
        y = y - 0.006;
        // Radius from the shifted origin, reduced by a small sine term that depends on the shifted
        // latitude.
        double z = Math.sqrt(x * x + y * y) - 0.00002
                * Math.sin(y * (Math.PI * 3000.0 / 180.0));
        // Angle from atan2 of the shifted point, reduced by a small cosine term that depends on
        // the shifted longitude.
        double theta = Math.atan2(y, x) - 0.000003
                * Math.cos(x * (Math.PI * 3000.0 / 180.0));
        GeoPoint geoPoint = new GeoPoint();
        // Converts the corrected radius and angle back to Cartesian form: the cosine gives the
        // longitude and the sine gives the latitude.
        geoPoint.lng = (z * Math.cos(theta));
        geoPoint.lat = (z * Math.sin(theta));

        return geoPoint;
    }

    // 动态计算listview高度
    public static void fitListViewHeight(ListView lv) {
        // Sums each row's natural height so the list can be sized to show every row at once; with
        // no adapter the layout params are left untouched.
        int totalHeight = 0;
        ListAdapter la = lv.getAdapter();
        if (la != null) {
            for (int i = 0; i < la.getCount(); i++) {
                // Each row is built fresh (null convertView) and measured with 0 specs, meaning
                // UNSPECIFIED, so it reports its unconstrained height.
                View listItem = la.getView(i, null, lv);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams lp = lv.getLayoutParams();
            // Adds one divider per gap between rows, e.g. 3 rows of 50 px with a 2 px divider give
            // 150 + 2*2 = 154; an empty adapter gives max(-1, 0) = 0 dividers and height 0.
            lp.height = totalHeight
                    + (lv.getDividerHeight() * Math.max(la.getCount() - 1, 0));
            lv.setLayoutParams(lp);
        }

    }

    // 网络连接检测
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields null and so false; a network still connecting already counts as
        // available.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    private boolean isPackageInstalled(Context context, String packageName) {

        // Lists every installed package and copies their names on each call; a single choice in
        // navigate can call this up to four times.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        List<String> packageNameList = new ArrayList<String>();
        // A null package list leaves the name list empty, so the check returns false.
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                packageNameList.add(packages.get(i).packageName);
            }
        }
        return packageNameList.contains(packageName);

    }

    private void navigateWithBaiduMap(Context context, LatLng desPos, LatLng mePos) {
        // Missing either coordinate shows a toast and launches nothing.
        if (desPos == null || mePos == null) {
            ToastUtil.show(context, "没有获取到地理位置坐标");
            return;
        }
        Log.i("navdebug", "WatchLat:" + desPos.toString());

        Intent browserIntent = null;
        // The intent URI puts mePos as origin and desPos as destination, each latitude before
        // longitude, in walking mode with AppConfig.region, and pins the Baidu Map package; unlike
        // the Amap path, the coordinates are not converted.
        try {
            // 百度地图
            browserIntent = Intent
                    .getIntent("intent://map/direction?"
                            + "origin=latlng:"
                            + mePos.latitude
                            + ","
                            + mePos.longitude
                            + "|name:我的位置"
                            + "&destination=latlng:"
                            + desPos.latitude
                            + ","
                            + desPos.longitude
                            + "|name:终点"
                            + "&mode=walking&region="
                            + AppConfig.region
                            + "&src=安全手表#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        context.startActivity(browserIntent);
    }

    private void navigateWithAmap(Context context, LatLng wp, LatLng mp) {
        if (wp == null || mp == null) {
            ToastUtil.show(context, "没有获取到地理位置坐标");
            return;
        }

        // Both points are converted before use: mp becomes the route's start and wp its end.
        GeoPoint dest = transformCoordinate(wp.latitude, wp.longitude);
        GeoPoint src = transformCoordinate(mp.latitude, mp.longitude);

        // The route URI lists the start first and then the end, each latitude (lat) before
        // longitude (lng).
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("androidamap://route?"
                        + "sourceApplication=安全手表&slat="
                        + src.lat
                        + "&slon="
                        + src.lng
                        + "&sname=当前位置&dlat="
                        + dest.lat
                        + "&dlon="
                        + dest.lng
                        + "&dname=终点位置&dev=0&m=2&t=0"));
        // Restricting the intent to this package keeps other apps that handle the scheme from
        // taking it.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    public void navigate(final Context context, final LatLng desPos,
            final LatLng mePos) {
        // Falls back to a fixed label when AppConfig.navAppName is null.
        String name = AppConfig.navAppName != null ? AppConfig.navAppName
                : "宝贝";

        ChoiceDialog choiceDialog = new ChoiceDialog(context,
                new PackageCheckListener() {

                    @Override
                    public void onPackageChecked(String packageName) {
                        // Baidu Map is used only when it was chosen and is installed; every other
                        // case falls through to the checks below.
                        if ("com.baidu.BaiduMap".equals(packageName)
                                && isPackageInstalled(context,
                                        "com.baidu.BaiduMap")) {
                            // 百度地图
                            navigateWithBaiduMap(context, desPos, mePos);
                        } else if ("com.baidu.BaiduMap".equals(packageName)
                                && !isPackageInstalled(context,
                                        "com.baidu.BaiduMap")
                                && !isPackageInstalled(context,
                                        "com.autonavi.minimap")) {
                            // Reached only when Baidu Map was chosen and neither map app is
                            // installed, so the store page for Baidu Map opens.
                            ToastUtil.show(context, "安装地图后再次进行导航");
                            Uri uri = Uri
                                    .parse("market://details?id=com.baidu.BaiduMap");
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(it);
                        } else {
                            // Baidu chosen but missing while Amap is installed also lands here, so
                            // Amap is used in its place.
                            if (("com.autonavi.minimap".equals(packageName) || "com.baidu.BaiduMap"
                                    .equals(packageName))
                                    && isPackageInstalled(context,
                                            "com.autonavi.minimap")) {
                                navigateWithAmap(context, desPos, mePos);
                            } else {
                                // Reached when Amap was chosen but is missing, or when the package
                                // name matches neither app; either way Amap's store page opens.
                                ToastUtil.show(context, "安装地图后再次进行导航");
                                Uri uri = Uri
                                        .parse("market://details?id=com.autonavi.minimap");
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(it);
                            }
                        }
                    }

                }, "使用以下方式导航到", name);
        // Nothing navigates until the user makes a choice in the dialog.
        choiceDialog.show();
    }
}
