/*
 * Binds a list of alarm records into a RecyclerView and picks one of two row layouts for each
 * record from its display string. Before each row is filled, onBindViewHolder stores the warn time
 * of the record above in the shared lastData field. The holder's setData then compares that time
 * with the row's own time to decide whether to show a date header and a separator view. Both
 * holders share the same time, header and status logic and differ only in background and in
 * whether a value is shown.
 */
package com.lannoria.rendara.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannoria.rendara.R;
import com.lannoria.rendara.bean.AlarmBean;
import com.lannoria.rendara.utils.TimeUtils;
import com.lannoria.rendara.utils.ToolsUtils;

import java.util.List;

public class AlarmLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Warn time of the record above the row being bound, or of the row itself at position 0.
     * onBindViewHolder writes it and the holders' setData reads it during the same bind, so it
     * only holds a meaningful value during that call.
     */
    private String lastData=null;
    private List<AlarmBean.MesssageBodyEntity.ResultEntity> alarmBeanList;
    public AlarmLogAdapter(List<AlarmBean.MesssageBodyEntity.ResultEntity> alarmBeanList){
        this.alarmBeanList=alarmBeanList;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 gets the alarm row with a value field; any other type gets the offline row, which
        // has no value field.
        if (viewType==0){
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm,null);
            holder=new AlarmLogHolder(view);
        }else{
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_off_line,null);
            holder=new OffLineHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This must run before setData, which reads lastData; for example, binding position 3
        // stores the warn time of item 2.
        if (position!=0){
            lastData=alarmBeanList.get(position-1).getWarnTime();
        }else{
            lastData=alarmBeanList.get(position).getWarnTime();
        }
        // The holder's class, not the record, picks the setData variant; the two match because
        // both come from getItemViewType for the same position.
        if (holder instanceof AlarmLogHolder){
            ((AlarmLogHolder)holder).setData(alarmBeanList.get(position));
        }else if(holder instanceof OffLineHolder){
            ((OffLineHolder)holder).setData(alarmBeanList.get(position));
        }

    }
    @Override
    public int getItemViewType(int position) {
        String typeItem = alarmBeanList.get(position).getDisplay();

        // Both "noman" and "off" use the offline layout (type 1); any other display value, such as
        // "heart", uses the alarm layout (type 0).
        switch (typeItem){
            case "noman":
                return 1;
            case "off":
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public int getItemCount() {
        return alarmBeanList.size();
    }
    class AlarmLogHolder extends RecyclerView.ViewHolder{
        TextView tvData,tvValue,tvTime,tvStatus;
        RelativeLayout rlBg;
        View viewItem;
        public AlarmLogHolder(View itemView) {
            super(itemView);
            rlBg=(RelativeLayout)itemView.findViewById(R.id.rl_bg);
            tvData=(TextView)itemView.findViewById(R.id.tv_data);
            tvValue=(TextView)itemView.findViewById(R.id.tv_value);
            tvTime=(TextView)itemView.findViewById(R.id.tv_time);
            tvStatus=(TextView)itemView.findViewById(R.id.tv_status);
            viewItem=(View)itemView.findViewById(R.id.view_item);
        }
        public void setData(AlarmBean.MesssageBodyEntity.ResultEntity alarmBean){
            // Only "heart" shows the heart rate; any other display value in this layout shows the
            // breath rate with the breath background.
            if ("heart".equals(alarmBean.getDisplay())){
                rlBg.setBackgroundResource(R.mipmap.heart_bg);
                tvValue.setText(alarmBean.getHeartRate());
            }else{
                rlBg.setBackgroundResource(R.mipmap.breathe_bg);
                tvValue.setText(alarmBean.getBreatRate());
            }
            String time=alarmBean.getWarnTime();
            long date= TimeUtils.string2Milliseconds(time);
            long lastDate= TimeUtils.string2Milliseconds(lastData);
            // The first row always gets a date header and never the separator, because there is no
            // row above to compare with.
            if (getPosition()==0){
                tvData.setVisibility(View.VISIBLE);
                tvData.setText(TimeUtils.convertionTime(date,"yyyy-MM-dd"));
                viewItem.setVisibility(View.GONE);
            }else{
                // The date header appears only when checkDay returns false for this row's time and
                // the time of the row above.
                if (TimeUtils.checkDay(date, lastDate)){
                    tvData.setVisibility(View.GONE);
                }else{
                    tvData.setVisibility(View.VISIBLE);
                    tvData.setText(TimeUtils.convertionTime(date,"yyyy-MM-dd"));
                }
                // The separator shows only when checkMorning returns 1 for the row above and 0 for
                // this row.
                if (TimeUtils.checkMorning(lastDate)==1 && TimeUtils.checkMorning(date)==0){
                    viewItem.setVisibility(View.VISIBLE);
                }else{
                    viewItem.setVisibility(View.GONE);
                }
            }
            String data= TimeUtils.convertionTime(date,"HH:mm");
            tvTime.setText(data);
            int statusId= ToolsUtils.conversionStatus(alarmBean.getType());
            // conversionStatus returns 0 for no status; any other value goes to setText(int),
            // which treats it as a string resource id.
            if (statusId==0){
                tvStatus.setText("");
            }else{
                tvStatus.setText(statusId);
            }
        }
    }
    class OffLineHolder extends RecyclerView.ViewHolder{
        TextView tvData,tvTime,tvStatus;
        RelativeLayout rlBg;
        View viewItem;
        public OffLineHolder(View itemView) {
            super(itemView);
            rlBg=(RelativeLayout)itemView.findViewById(R.id.rl_bg);
            tvData=(TextView)itemView.findViewById(R.id.tv_data);
            tvTime=(TextView)itemView.findViewById(R.id.tv_time);
            tvStatus=(TextView)itemView.findViewById(R.id.tv_status);
            viewItem=(View)itemView.findViewById(R.id.view_item);
        }
        public void setData(AlarmBean.MesssageBodyEntity.ResultEntity alarmBean){
            // Off-bed records ("noman") get their own background, and "off" records get the other
            // one.
            if ("noman".equals(alarmBean.getDisplay())){
                rlBg.setBackgroundResource(R.mipmap.off_bed_bg);
            }else{
                rlBg.setBackgroundResource(R.mipmap.off_bg);
            }
            String time=alarmBean.getWarnTime();
            long date= TimeUtils.string2Milliseconds(time);
            long lastDate= TimeUtils.string2Milliseconds(lastData);
            // Same header and separator rules as the alarm row, driven by lastData.
            if (getPosition()==0){
                tvData.setVisibility(View.VISIBLE);
                tvData.setText(TimeUtils.convertionTime(date,"yyyy-MM-dd"));
                viewItem.setVisibility(View.GONE);
            }else{
                if (TimeUtils.checkDay(date, lastDate)){
                    tvData.setVisibility(View.GONE);
                }else{
                    tvData.setVisibility(View.VISIBLE);
                    tvData.setText(TimeUtils.convertionTime(date,"yyyy-MM-dd"));
                }
                if (TimeUtils.checkMorning(lastDate)==1 && TimeUtils.checkMorning(date)==0){
                    viewItem.setVisibility(View.VISIBLE);
                }else{
                    viewItem.setVisibility(View.GONE);
                }
            }
            String data= TimeUtils.convertionTime(date,"HH:mm");
            tvTime.setText(data);
            int statusId= ToolsUtils.conversionStatus(alarmBean.getType());
            if (statusId==0){
                tvStatus.setText("");
            }else{
                tvStatus.setText(statusId);
            }
        }
    }

}
