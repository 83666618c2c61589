/*
 * Supplies rows for the country dialog's list, reading straight from the list object it was given,
 * which is the same one the spinner holds. Rows are recycled through a ViewHolder stored in each
 * view's tag. Each row is styled by whether its entry has a dialing code: entries without one show
 * in bold on a distinct background with no code, and the others show plain on white with a
 * plus-prefixed code.
 */
package com.baidu.game.publish.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.model.Country;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter {
    Context context;
    ArrayList<Country> countries;
    LayoutInflater inflater;

    // 弹出框的area选择框的适配器
    CountryAdapter(Context context, ArrayList<Country> countries) {
        this.context = context;
        this.countries = countries;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return countries.size();
    }

    public Object getItem(int position) {
        return countries.get(position);
    }

    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // 自定义视图
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // child views are looked up once and kept in the holder.
        if (convertView == null) {

            convertView = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_item_login_spinner_pop"),
                    null);
            // 获取控件集合
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(ResourceUtils.getId(context, "tv_area_name"));
            holder.codeView = (TextView) convertView.findViewById(ResourceUtils.getId(context, "tv_area_code"));
            holder.itemLayout = (RelativeLayout) convertView.findViewById(ResourceUtils.getId(context, "item_spinner"));
            // 设置缓存
            convertView.setTag(holder);
        } else {
            // 取出缓存
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置数据
        holder.nameView.setText(countries.get(position).getName());
        // Recycled rows keep their previous bold and background state, so both branches must set
        // them explicitly.
        if (TextUtils.isEmpty(countries.get(position).getCall())) {
            holder.nameView.getPaint().setFakeBoldText(true);
            holder.itemLayout.setBackgroundColor(Color.parseColor("#F6F6F5F5"));
        } else {
            holder.nameView.getPaint().setFakeBoldText(false);
            holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // Cleared for code-less entries so a recycled row does not show a stale code.
        if (!TextUtils.isEmpty(countries.get(position).getCall())) {
            holder.codeView.setText("+" + countries.get(position).getCall());
        } else {
            holder.codeView.setText("");
        }
        return convertView;
    }

    private class ViewHolder {

        TextView nameView;
        TextView codeView;
        RelativeLayout itemLayout;
    }

}
