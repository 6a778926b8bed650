/*
 * Loads the user's orders through AppApi on an IO thread and lists them in a vertical
 * RecyclerView. onCreate builds the list over an empty backing list and starts the request. On
 * success, onOrdersLoaded points the activity's orders field at the returned data and asks the
 * adapter to redraw. The adapter reads that field on every count and bind, so it shows whatever
 * list the field holds at that moment. Each row turns the amount from hundredths into units and
 * times from epoch seconds into dates, and shows "--" for the update and expiry times unless the
 * status is 1.
 */
package com.tencent.app.ocr.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.model.Order;
import com.tencent.app.ocr.model.Result;

import app.ocr.api.AppApi;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public AppApi orderApi = new AppApi();
    public OrderAdapter adapter;
    /**
     * Starts empty, so getItemCount returns 0 until data arrives. The adapter keeps no copy of its
     * own, so reassigning this field and then calling notifyDataSetChanged is how new data reaches
     * the screen.
     */
    public List<Order> orders = new ArrayList<>();

    /**
     * Shared by all rows and used only inside onBindViewHolder, which runs on the main thread.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        ImmersionBar.with(this).statusBarColor(R.color.bg_blue).fitsSystemWindows(true).init();

        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        ((TextView) findViewById(R.id.title)).setText(R.string.mine_my_order);

        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrderAdapter();
        recyclerView.setAdapter(adapter);

        // The request runs on the IO scheduler and its result is delivered on the main thread, so
        // onOrdersLoaded can touch the adapter directly.
        orderApi.getOrders()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onOrdersLoaded);
    }

    /**
     * A result that is not a success leaves the current list and screen unchanged. On success the
     * whole list is replaced, not merged.
     */
    private void onOrdersLoaded(Result<List<Order>> result) throws Throwable {
        if (result.isSuccess()) {
            orders = result.getData();
            adapter.notifyDataSetChanged();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    public class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder> {

        @NonNull
        @Override
        public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OrderViewHolder(getLayoutInflater().inflate(R.layout.item_order, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
            Order order = orders.get(position);

            holder.titleView.setText(order.getTitle());
            // Status 1 selects order_pay; every other status value selects order_not_pay.
            holder.statusView.setText(order.getStatus() == 1 ? R.string.order_pay : R.string.order_not_pay);

            // The amount is stored in hundredths. For example, 1990 / 100f gives 19.9, which
            // String.valueOf renders as "19.9", not "19.90", before it fills the order_money_text
            // format.
            String moneyText = getString(R.string.order_money_text, String.valueOf(order.getAmount() / 100f));
            holder.amountView.setText(moneyText);

            // Times arrive as seconds since the epoch. Multiplying by the long literal 1000L keeps
            // the arithmetic in long and gives milliseconds for Date, so 1600000000 becomes
            // 1600000000000.
            holder.createTimeView.setText(dateFormat.format(new Date(order.getCreateTime() * 1000L)));
            holder.updateTimeView.setText(order.getStatus() == 1 ? dateFormat.format(new Date(order.getUpdateTime() * 1000L)) : "--");
            // For status 1, an expiry of -1 or less shows order_permanent instead of a date. Any
            // other status shows "--", the same as the update time.
            holder.expiresTimeView.setText(order.getStatus() == 1 ? (order.getExpiresTime() > -1L ? dateFormat.format(new Date(order.getExpiresTime() * 1000L)) : getString(R.string.order_permanent)) : "--");
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }
    }

    /**
     * Looks up the six text views once per inflated row, so binding a recycled row needs no
     * further findViewById calls.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView statusView;
        public TextView amountView;
        public TextView createTimeView;
        public TextView updateTimeView;
        public TextView expiresTimeView;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            statusView = itemView.findViewById(R.id.status);
            amountView = itemView.findViewById(R.id.amount);
            createTimeView = itemView.findViewById(R.id.createTime);
            updateTimeView = itemView.findViewById(R.id.updateTime);
            expiresTimeView = itemView.findViewById(R.id.expiresTime);
        }
    }
}
