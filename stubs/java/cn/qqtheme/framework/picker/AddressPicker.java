/* Stand-in for the cn.qqtheme picker library, which no registry serves: a bottom dialog with province, city and county wheels over the caller's list. */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AddressPicker {
    public static class Area {
        public String areaId;
        public String areaName;
    }

    public static class Province extends Area {
        public List<City> cities;
    }

    public static class City extends Area {
        public List<County> counties;
    }

    public static class County extends Area {
    }

    public interface OnAddressPickListener {
        void onAddressPicked(String province, String city, String county);
    }

    private Activity mActivity;
    private ArrayList<Province> mProvinces;
    private int mAnimationStyle;
    private int mTextSize = 16;
    private int mTextColor = 0xFF000000;
    private String mSelProvince, mSelCity, mSelCounty;
    private OnAddressPickListener mListener;
    private NumberPicker mProvinceWheel, mCityWheel, mCountyWheel;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        mActivity = activity;
        mProvinces = provinces;
    }

    public void setAnimationStyle(int animationStyle) {
        mAnimationStyle = animationStyle;
    }

    /** In sp. */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    /** Names match by part, so "浙江", "杭州", "西湖" selects 浙江省 杭州市 西湖区. */
    public void setSelectedItem(String province, String city, String county) {
        mSelProvince = province;
        mSelCity = city;
        mSelCounty = county;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        mListener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(mActivity);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout bar = new LinearLayout(mActivity);
        TextView cancel = button("取消", Gravity.LEFT);
        TextView ok = button("确定", Gravity.RIGHT);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(mActivity);
        mProvinceWheel = wheel(wheels);
        mCityWheel = wheel(wheels);
        mCountyWheel = wheel(wheels);
        root.addView(wheels);

        fill(mProvinceWheel, mProvinces, null, mSelProvince);
        fillCities(mSelCity, mSelCounty);
        mProvinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities(null, null);
            }
        });
        mCityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCounties(null);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onAddressPicked(selected(mProvinceWheel), selected(mCityWheel), selected(mCountyWheel));
                }
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mAnimationStyle != 0) {
            window.setWindowAnimations(mAnimationStyle);
        }
        dialog.show();
    }

    private TextView button(String text, int gravity) {
        TextView view = new TextView(mActivity);
        view.setText(text);
        view.setGravity(gravity);
        view.setTextColor(mTextColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize + 2);
        int pad = dp(12);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private NumberPicker wheel(LinearLayout parent) {
        NumberPicker wheel = new NumberPicker(mActivity);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        // Below API 29 NumberPicker has no setTextColor or setTextSize, so in this stub the wheels
        // keep the platform's default text size and color there and only the bar buttons follow
        // setTextSize and setTextColor; the library draws its own wheels and styles them on every
        // API level.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(mTextColor);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize,
                    mActivity.getResources().getDisplayMetrics()));
        }
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    // Cities of the current province; a province without cities shows its own name.
    private void fillCities(String city, String county) {
        Province province = mProvinces.isEmpty() ? null : mProvinces.get(mProvinceWheel.getValue());
        fill(mCityWheel, province != null ? province.cities : null, province, city);
        fillCounties(county);
    }

    // Counties of the current city; a city without counties shows its own name.
    private void fillCounties(String county) {
        Province province = mProvinces.isEmpty() ? null : mProvinces.get(mProvinceWheel.getValue());
        City city = province == null || province.cities == null || province.cities.isEmpty()
                ? null : province.cities.get(mCityWheel.getValue());
        fill(mCountyWheel, city != null ? city.counties : null, city != null ? city : province, county);
    }

    private void fill(NumberPicker wheel, List<? extends Area> areas, Area parent, String select) {
        List<String> names = new ArrayList<String>();
        if (areas != null) {
            for (Area area : areas) {
                names.add(area.areaName);
            }
        }
        if (names.isEmpty()) {
            names.add(parent != null ? parent.areaName : "");
        }
        int index = 0;
        for (int i = 0; select != null && i < names.size(); i++) {
            if (names.get(i) != null && names.get(i).contains(select)) {
                index = i;
                break;
            }
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.size() - 1);
        wheel.setDisplayedValues(names.toArray(new String[names.size()]));
        wheel.setValue(index);
    }

    private static String selected(NumberPicker wheel) {
        return wheel.getDisplayedValues()[wheel.getValue()];
    }

    private int dp(int value) {
        return (int) (value * mActivity.getResources().getDisplayMetrics().density);
    }
}
