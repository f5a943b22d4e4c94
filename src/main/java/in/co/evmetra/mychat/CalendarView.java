/*
 * Draws a six-week month grid under a row of weekday names and a month-year title. The previous
 * and next buttons move currentDate by one month. updateCalendar is the only place the grid is
 * rebuilt: it stores the three marks it is given, and the button handlers pass those stored values
 * back in, so the marks survive a month change. Each cell holds a midnight Date, and a long press
 * hands that Date to the registered EventHandler.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

// Month view of the attendance screen: absent days red, holidays green, the birthday (adate) bold on yellow.
public class CalendarView extends LinearLayout {
    /**
     * Only the month and year of this field are used for display; updateCalendar works on a clone,
     * so this field keeps its day.
     */
    private Calendar currentDate = Calendar.getInstance();
    /**
     * A date is marked only if it is equal to a cell's Date. Cells are local midnight, so dates
     * put here need zero hours, minutes, seconds and milliseconds.
     */
    private HashSet<Date> events = new HashSet<>();
    private HashSet<Date> holi = new HashSet<>();
    /**
     * Compared by prefix with each cell's dd-MM text, so a value beginning 14-03 marks 14 March
     * whatever the year in the rest of the string.
     */
    private String adate = "";
    private EventHandler eventHandler;
    private TextView txtDate;
    private GridView grid;

    public interface EventHandler {
        void onDayLongPress(Date date);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.control_calendar, this);
        txtDate = (TextView) findViewById(R.id.calendar_date_display);
        grid = (GridView) findViewById(R.id.calendar_grid);
        LinearLayout header = (LinearLayout) findViewById(R.id.calendar_header);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            // getShortWeekdays fills indexes 1 (Sunday) to 7 (Saturday). With Monday as the first
            // day (2), i=0 gives index 2 and i=6 gives (1+6)%7+1 = 1, which is Sunday.
            tv.setText(names[(currentDate.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
            header.addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        findViewById(R.id.calendar_prev_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add carries into the year, so January minus one month becomes December
                // of the year before.
                currentDate.add(Calendar.MONTH, -1);
                updateCalendar(events, holi, adate);
            }
        });
        findViewById(R.id.calendar_next_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDate.add(Calendar.MONTH, 1);
                updateCalendar(events, holi, adate);
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> view, View cell, int position, long id) {
                // Returning false when no handler is set leaves the long press unconsumed.
                if (eventHandler == null)
                    return false;
                eventHandler.onDayLongPress((Date) view.getItemAtPosition(position));
                return true;
            }
        });
        // Draws the grid once with the empty marks, so it is filled before any caller supplies
        // data.
        updateCalendar(events, holi, adate);
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void updateCalendar(HashSet<Date> events, HashSet<Date> holi, String adate) {
        this.events = events;
        this.holi = holi;
        this.adate = adate;
        final SimpleDateFormat dm = new SimpleDateFormat("dd-MM");
        final int month = currentDate.get(Calendar.MONTH);
        Calendar cal = (Calendar) currentDate.clone();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Steps back to the first day of the week. If the 1st is a Wednesday (4) and weeks start
        // on Sunday (1), it goes back (4-1+7)%7 = 3 days; with Monday first it goes back (4-2+7)%7
        // = 2 days.
        cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7));
        ArrayList<Date> cells = new ArrayList<>();
        // 42 cells make six full weeks. That is enough for a 31-day month whose 1st falls on the
        // last weekday of the row, since 6 + 31 = 37.
        while (cells.size() < 42) {
            cells.add(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        txtDate.setText(new SimpleDateFormat("MMMM yyyy").format(currentDate.getTime()));
        grid.setAdapter(new ArrayAdapter<Date>(getContext(), 0, cells) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled cell keeps its earlier styling, so the typeface, background and
                // colour are all reset below before any mark is applied.
                TextView tv = view == null ? new TextView(getContext()) : (TextView) view;
                Calendar day = Calendar.getInstance();
                day.setTime(getItem(position));
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(0, 16, 0, 16);
                tv.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                tv.setTypeface(null, Typeface.NORMAL);
                tv.setBackgroundColor(Color.TRANSPARENT);
                // Days from the previous or next month are grey; days of the shown month are
                // black.
                tv.setTextColor(day.get(Calendar.MONTH) == month ? Color.BLACK : Color.LTGRAY);
                // A date in both sets is shown as absent, because the holiday test is only reached
                // in the else branch. Either mark replaces the grey of an outside day.
                if (CalendarView.this.events.contains(day.getTime()))
                    tv.setTextColor(Color.RED);
                else if (CalendarView.this.holi.contains(day.getTime()))
                    tv.setTextColor(Color.rgb(0, 150, 0));
                // The birthday mark changes only the background and weight, so it can sit on top
                // of a red or green text colour.
                if (CalendarView.this.adate.startsWith(dm.format(day.getTime()))) {
                    tv.setBackgroundColor(Color.YELLOW);
                    tv.setTypeface(null, Typeface.BOLD);
                }
                return tv;
            }
        });
    }
}
