/*
 * Binds a list of QuestionBean objects to rows that show each question's theme, a formatted
 * creation time, its read count and its category label, recycling rows through ViewHolder.
 */
package com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.QuestionBean;
import com.example.bishe.R;
import com.utils.ActivityUtils;
import com.utils.DateUtil;

import java.util.Date;
import java.util.List;

public class SyAdapter extends BaseAdapter {
	Context context;
	List<QuestionBean>questionList;
	public SyAdapter(Context context, List<QuestionBean>questionList) {
		this.context=context;
		this.questionList=questionList;
	}
	@Override
	public int getCount() {
		return questionList.size();
	}

	@Override
	public Object getItem(int position) {
		return questionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(context, R.layout.item_listview, null);
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.time=(TextView) convertView.findViewById(R.id.time);
			holder.cishu=(TextView) convertView.findViewById(R.id.cishu);
			holder.style=(TextView) convertView.findViewById(R.id.style);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		QuestionBean bean=questionList.get(position);
		// A null theme makes this call throw NullPointerException.
		holder.title.setText(bean.getTheme().toString());
		String time=bean.getCreatedAt();
		// The createdAt string is parsed to a Date and formatted back before getDateSub produces
		// the displayed text.
		Date date=DateUtil.strToDate(time);
		holder.time.setText(DateUtil.getDateSub(DateUtil.DateToStr(date)));
		// A read count of 5 shows as "阅读(5)".
		holder.cishu.setText("阅读("+bean.getCishu()+")");
		// The numeric position field is turned into a category label by ActivityUtils.toString.
		holder.style.setText(ActivityUtils.toString(bean.getPosition()));
		return convertView;
	}
	
     class ViewHolder {
		TextView title;//主题
		TextView  time;//提问时间
		TextView  cishu;
	    TextView  style;
	}

}
