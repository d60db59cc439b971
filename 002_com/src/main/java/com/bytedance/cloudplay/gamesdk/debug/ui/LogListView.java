/*
 * Shows log entries in a list that mirrors a log queue handed in through LogObserver callbacks,
 * optionally narrowed by a LogFilter. onLogQueueAttached and setLogFilter rebuild the adapter's
 * own LinkedList from the queue. onLogAdded, onLogRemoved and onLogsCleared patch that list inside
 * runnables posted to the view, each followed by notifyDataSetChanged. The adapter draws each
 * entry through a LogViewHolder that colors it by level, stripes rows, toggles line limits on tap
 * and copies the entry on long press. autoScroll, kept up to date by the scroll listener, decides
 * whether new entries scroll the list to its end.
 */
package com.bytedance.cloudplay.gamesdk.debug.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.debug.DebugTool;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.LogFilter;
import jaldalix.optional.cloudgame.LogObserver;
import jaldalix.optional.cloudgame.LogEntry;
import jaldalix.plugin.cloudgame.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class LogListView extends ListView implements LogObserver {

    /**
     * Set only by onLogQueueAttached and null until then. The adapter is always given a new
     * LinkedList built from it, never the queue object itself.
     */
    private Queue<LogEntry> logQueue;
    private LogAdapter adapter = new LogAdapter();
    /**
     * Starts true so that the first entries follow the tail before any scroll event arrives.
     */
    private boolean autoScroll = true;
    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: with 20 rows and rows 10 to 19 visible, 10 + 10 == 20 gives true; showing
            // rows 5 to 14 gives 15 != 20, so new entries stop pulling the list down.
            autoScroll = (firstVisibleItem + visibleItemCount) == totalItemCount;
        }
    };

    public LogListView(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), null);
    }

    public LogListView(Context context, AttributeSet attrs) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"), 0);
    }

    public LogListView(Context context, AttributeSet attrs, int defStyle) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"), defStyle);
        setAdapter(adapter);
        setOnScrollListener(scrollListener);
        setVerticalScrollBarEnabled(true);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * A null filter means every entry is shown. items stays null while no queue is attached, so
     * the list shows zero rows.
     */
    public void setLogFilter(LogFilter filter) {
        this.adapter.filter = (LogFilter) ZeusTransformUtils.wrapperContextForParams(filter, LogFilter.class, "jaldalix.plugin.cloudgame");
        if (this.adapter.filter == null) {
            // With no filter the adapter lists a copy of logQueue, not the queue itself.
            this.adapter.items = logQueue == null ? null : new LinkedList<LogEntry>(logQueue);
        } else {
            // Hands this view to the filter as its observer. flush below rebuilds the list with
            // this same filter.
            this.adapter.filter.setObserver(this);
            if (logQueue != null) {
                this.adapter.items = new LinkedList<LogEntry>();
                for (Object o : logQueue) {
                    LogEntry entry = (LogEntry) ZeusTransformUtils.preCheckCast(o, LogEntry.class, "jaldalix.plugin.cloudgame");
                    if (this.adapter.filter.accept(entry)) {
                        this.adapter.items.add(entry);
                    }
                }
            }
        }
        // The refresh is posted rather than called directly, so notifyDataSetChanged runs on the
        // view's UI thread even when this method is called from elsewhere.
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public LogFilter getLogFilter() {
        return adapter.filter;
    }

    @Override
    public void flush() {
        // Reapplies the current filter to the whole queue, which rebuilds items and registers this
        // view with the filter again.
        setLogFilter(adapter.filter);
    }

    /**
     * Holds the visible entries and the active filter; LogListView writes both fields directly.
     */
    public static class LogAdapter extends BaseAdapter {

        /**
         * null while no queue is attached, which getCount reports as zero rows.
         */
        Queue<LogEntry> items = null;
        LogFilter filter = null;

        LogAdapter() {
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        /**
         * Walks the LinkedList from its head to reach the position, so each lookup costs time
         * proportional to the position. Example: position 2 stops at the third entry, after index
         * has counted 0, 1, 2.
         */
        private LogEntry getEntry(int position) {
            LogEntry entry = null;
            int index = 0;
            Iterator<LogEntry> iter = items.iterator();
            while (iter.hasNext()) {
                Object o = iter.next();
                entry = (LogEntry) ZeusTransformUtils.preCheckCast(o, LogEntry.class, "jaldalix.plugin.cloudgame");
                if (index == position) {
                    break;
                }
                index++;
            }
            return entry;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an entry's id shifts when earlier entries are
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a holder is created once per inflated view and stored in its tag,
            // so every field below has to be set again for each position.
            if (convertView == null) {
                convertView = ZeusTransformUtils.inflate(LayoutInflater.from((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(parent.getContext(), "jaldalix.plugin.cloudgame"), Context.class, "jaldalix.plugin.cloudgame")), ZeusTransformUtils.mapRes(R.layout.debug_log_list_item, "layout", "debug_log_list_item"), parent, false, "jaldalix.plugin.cloudgame");
                convertView.setTag(new LogViewHolder(convertView));
            }
            LogEntry entry = getEntry(position);
            LogViewHolder holder = (LogViewHolder) ZeusTransformUtils.preCheckCast(convertView.getTag(), LogViewHolder.class, "jaldalix.plugin.cloudgame");
            // Each bind resets the content to two ellipsized lines, because a recycled view may
            // still be in the state left by an earlier tap.
            holder.setExpanded(true);
            holder.entry = entry;
            holder.timeText.setText(LogEntry.formatTime((entry.getTimestamp())));
            holder.levelText.setText(entry.getLevelName());
            // Example: tag Net, message up, and extras present give "[Net]:up", a newline, then
            // the extras joined with a comma and newline.
            String content = "[" + entry.getTag() + "]:" + entry.getMessage() + "" +
                    (entry.getExtras() != null ? "\n" + entry.joinExtras(",\n") : "");
            holder.contentText.setText(content);

            // One color is applied to all four text views, including tagText, which is given no
            // text here.
            int logColor = resolveLevelColor(entry.getLevel(), holder);
            holder.timeText.setTextColor(logColor);
            holder.levelText.setTextColor(logColor);
            holder.tagText.setTextColor(logColor);
            holder.contentText.setTextColor(logColor);

            // Rows alternate backgrounds: even positions use log_white and odd ones use
            // log_white_grey.
            if (position % 2 == 0) {
                holder.itemView.setBackgroundColor(holder.getColor(ZeusTransformUtils.mapRes(R.color.log_white, "color", "log_white")));
            } else {
                holder.itemView.setBackgroundColor(holder.getColor(ZeusTransformUtils.mapRes(R.color.log_white_grey, "color", "log_white_grey")));
            }
            holder.itemView.setOnLongClickListener(holder);
            return holder.itemView;
        }

        /**
         * Maps level 2 to log_black, 3 to log_green, 4 to log_yellow and 5 to log_red. Any other
         * value, such as the 1 that the verbose button reports, falls to log_grey.
         */
        private int resolveLevelColor(int level, LogViewHolder holder) {
            int color = 0;
            switch (level) {
                case 2:
                    color = holder.getColor(ZeusTransformUtils.mapRes(R.color.log_black, "color", "log_black"));
                    break;
                case 3:
                    color = holder.getColor(ZeusTransformUtils.mapRes(R.color.log_green, "color", "log_green"));
                    break;
                case 4:
                    color = holder.getColor(ZeusTransformUtils.mapRes(R.color.log_yellow, "color", "log_yellow"));
                    break;
                case 5:
                    color = holder.getColor(ZeusTransformUtils.mapRes(R.color.log_red, "color", "log_red"));
                    break;
                default:
                    color = holder.getColor(ZeusTransformUtils.mapRes(R.color.log_grey, "color", "log_grey"));
                    break;
            }
            return color;
        }

    }

    public static class LogViewHolder implements OnClickListener, OnLongClickListener {
        View itemView;
        TextView timeText;
        TextView levelText;
        TextView contentText;
        TextView tagText;

        LogEntry entry;
        /**
         * Starts true, which matches the two-line state that getView sets on every bind.
         */
        private boolean expanded = true;

        public LogViewHolder(View itemView) {
            this.itemView = itemView;
            this.timeText = (TextView) ZeusTransformUtils.preCheckCast(itemView.findViewById(ZeusTransformUtils.mapRes(R.id.time_text, "id", "time_text")), TextView.class, "jaldalix.plugin.cloudgame");
            this.tagText = (TextView) ZeusTransformUtils.preCheckCast(itemView.findViewById(ZeusTransformUtils.mapRes(R.id.tag_text, "id", "tag_text")), TextView.class, "jaldalix.plugin.cloudgame");
            this.levelText = (TextView) ZeusTransformUtils.preCheckCast(itemView.findViewById(ZeusTransformUtils.mapRes(R.id.level_text, "id", "level_text")), TextView.class, "jaldalix.plugin.cloudgame");
            this.contentText = (TextView) ZeusTransformUtils.preCheckCast(itemView.findViewById(ZeusTransformUtils.mapRes(R.id.content_text, "id", "content_text")), TextView.class, "jaldalix.plugin.cloudgame");
            this.contentText.setOnClickListener(this);
        }

        /**
         * Looks up a color resource in the resources that ZeusTransformUtils.getResources returns
         * for the item view's context.
         */
        public int getColor(int id) {
            return ZeusTransformUtils.getResources((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(itemView.getContext(), "jaldalix.plugin.cloudgame"), Context.class, "jaldalix.plugin.cloudgame"), "jaldalix.plugin.cloudgame").getColor(id);
        }

        @Override
        public boolean onLongClick(View v) {
            // entry is null only before the row is first bound. After that, the entry's toString
            // is copied and the long press is consumed.
            if (entry != null) {
                DebugTool.inst().copy2clipboard(entry.toString(), true);
                return true;
            } else {
                return false;
            }
        }

        /**
         * true limits the content to two lines ending in an ellipsis; false lifts the limit.
         */
        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
            this.contentText.setEllipsize(expanded ? TextUtils.TruncateAt.END : null);
            this.contentText.setMaxLines(expanded ? 2 : Integer.MAX_VALUE);
        }

        @Override
        public void onClick(View v) {
            // Tapping the content switches between the two-line and unlimited display. The choice
            // is lost when the row is bound again.
            if (expanded) {
                setExpanded(false);
            } else {
                setExpanded(true);
            }
        }

    }

    @Override
    public void onLogQueueAttached(Queue<LogEntry> logQueue) {
        this.logQueue = (Queue) ZeusTransformUtils.wrapperContextForParams(logQueue, Queue.class, "jaldalix.plugin.cloudgame");
        LogFilter filter = getLogFilter();
        if (filter == null) {
            this.adapter.items = new LinkedList<LogEntry>(this.logQueue);
        } else {
            this.adapter.items = new LinkedList<LogEntry>();
            for (Object o : this.logQueue) {
                LogEntry entry = (LogEntry) ZeusTransformUtils.preCheckCast(o, LogEntry.class, "jaldalix.plugin.cloudgame");
                if (filter.accept(entry)) {
                    this.adapter.items.add(entry);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLogQueueDetached() {
        // A null list makes getCount report zero rows. Later add, remove and clear callbacks then
        // do nothing until a queue is attached again.
        this.adapter.items = null;
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLogAdded(final LogEntry entry) {
        post(new Runnable() {
            @Override
            public void run() {
                // The null check runs inside the runnable, so an entry posted before a detach is
                // dropped if items is null by the time the runnable runs.
                if (adapter.items != null) {
                    if (adapter.filter == null || adapter.filter.accept(entry)) {
                        adapter.items.add(entry);
                        adapter.notifyDataSetChanged();
                        // Scrolls only if the last row was already in view. Example: after the
                        // add, 20 items scroll the list to index 19.
                        if (autoScroll) {
                            smoothScrollToPosition(adapter.items.size() - 1);
                        }

                    }
                }
            }
        });
    }

    @Override
    public void onLogRemoved(final LogEntry entry) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adapter.items != null) {
                    // Removes the first entry that equals the given one; an entry the filter
                    // rejected was never listed, so nothing changes.
                    adapter.items.remove(entry);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onLogsCleared() {
        // Set at once, before the posted clear runs, so entries added after clearing follow the
        // tail again.
        autoScroll = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (adapter.items != null) {
                    adapter.items.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
