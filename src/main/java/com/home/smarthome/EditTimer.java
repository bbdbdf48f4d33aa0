/*
 * Lets the user edit a shared TimeCondition: a 24-hour time from a TimePicker and a set of
 * weekdays toggled by seven text labels, where black text means selected and white means not.
 * onCreate takes the condition from TimeConditionHolder and builds a second TimeCondition from it
 * before any edits, for Cancel to restore from. Picker changes and day taps write straight into
 * the live condition. Done marks the policy editor as changed and stamps the picker time. Cancel
 * puts back the days, hour and minute from that second condition. onDestroy hands the condition
 * back to the holder whichever way the screen closes.
 */
package com.home.smarthome;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.home.Utils.enums.DaysOfWeek;
import com.home.entities.Policy.policyConditions.TimeCondition;
import com.home.entities.holders.TimeConditionHolder;

import java.util.HashSet;
import java.util.Set;

public class EditTimer extends MindolifeActivity {

	private Button done;
	private Button cancel;
	private TextView su;
	private TextView mo;
	private TextView tu;
	private TextView we;
	private TextView th;
	private TextView fr;
	private TextView sa;
	private TimePicker timePicker;

	private boolean _su = false;
	private boolean _mo = false;
	private boolean _tu = false;
	private boolean _we = false;
	private boolean _th = false;
	private boolean _fr = false;
	private boolean _sa = false;

	private String _year;
	private String _month;
	private String _day;
	private String _hour;
	private String _minute;

	private TimeCondition conditionToCancel;

	private TimeCondition condition;

	private Set<DaysOfWeek> daysOfWeek;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_timer);
		daysOfWeek = new HashSet<DaysOfWeek>(7);

		su = (TextView) findViewById(R.id.su);
		mo = (TextView) findViewById(R.id.mo);
		tu = (TextView) findViewById(R.id.tu);
		we = (TextView) findViewById(R.id.we);
		th = (TextView) findViewById(R.id.th);
		fr = (TextView) findViewById(R.id.fr);
		sa = (TextView) findViewById(R.id.sa);

		timePicker = (TimePicker) findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);

		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

				// Fires on every picker change, including the setCurrentHour and setCurrentMinute
				// calls below, so the condition must already be assigned by then.
				condition.setHour(String.valueOf(hourOfDay));
				condition.setMinute(String.valueOf(minute));
			}
		});

		timePicker.getCurrentHour();
		timePicker.getCurrentMinute();

		done = (Button) findViewById(R.id.done);
		cancel = (Button) findViewById(R.id.cancel);

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Flags the enclosing policy editor so it knows the timer was edited.
				EditPolicy.getInstance().setHasChanges(true);
				TimeCondition condition = EditTimer.this.condition;
				// Reads the picker again so the stored time matches what is shown even if no
				// change event fired.
				condition.setMinute(String.valueOf(timePicker
						.getCurrentMinute()));
				condition.setHour(String.valueOf(timePicker.getCurrentHour()));
				finish();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Restores the days, hour and minute from the condition built in onCreate, undoing
				// both picker and day edits before the holder saves in onDestroy.
				EditTimer.this.condition.setDaysOfWeek(conditionToCancel
						.getDaysOfWeek());
				EditTimer.this.condition.setHour(conditionToCancel.getHour());
				EditTimer.this.condition
						.setMinute(conditionToCancel.getMinute());
				finish();
			}
		});

		condition = TimeConditionHolder.getInstance().retrieve();
		// Built before any listener can change the condition, so it holds the state Cancel returns
		// to.
		conditionToCancel = new TimeCondition(condition);

		String strHour = condition.getHour();
		// An empty hour means no time is set yet, and the picker keeps its default. If either
		// field fails to parse, the exception text is shown and the picker is left unchanged.
		if (!strHour.equals("")) {
			try {
				int hourInt = Integer.parseInt(condition.getHour());
				int minuteInt = Integer.parseInt(condition.getMinute());
				timePicker.setCurrentHour(hourInt);
				timePicker.setCurrentMinute(minuteInt);
			} catch (Exception ex) {
				Toast.makeText(this, ex + "", Toast.LENGTH_LONG).show();
			}
		}

		// Paints the stored days and sets their flags, so the first tap on a stored day turns it
		// off rather than on.
		updateDaysOfWeek();

		_year = condition.getYear();
		_month = condition.getMonth();
		_day = condition.getDay();
		_hour = condition.getHour();
		_minute = condition.getMinute();

		updateView();

		su.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each day label works the same way: flip its flag and colour, then rebuild the
				// whole day set into the condition.
				if (_su) {
					_su = false;
					su.setTextColor(Color.WHITE);
				} else {
					_su = true;
					su.setTextColor(Color.BLACK);
				}

				parseDaysOfWeek();
			}
		});

		mo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_mo) {
					_mo = false;
					mo.setTextColor(Color.WHITE);
				} else {
					_mo = true;
					mo.setTextColor(Color.BLACK);
				}
				parseDaysOfWeek();
			}
		});

		tu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_tu) {
					_tu = false;
					tu.setTextColor(Color.WHITE);
				} else {
					_tu = true;
					tu.setTextColor(Color.BLACK);
				}
				parseDaysOfWeek();
			}
		});

		we.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (_we) {
					_we = false;
					we.setTextColor(Color.WHITE);
				} else {
					_we = true;
					we.setTextColor(Color.BLACK);
				}
				parseDaysOfWeek();
			}
		});

		th.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_th) {
					_th = false;
					th.setTextColor(Color.WHITE);
				} else {
					_th = true;
					th.setTextColor(Color.BLACK);
				}
				parseDaysOfWeek();
			}
		});

		fr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_fr) {
					_fr = false;
					fr.setTextColor(Color.WHITE);
				} else {
					_fr = true;
					fr.setTextColor(Color.BLACK);

				}
				parseDaysOfWeek();
			}
		});

		sa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (_sa) {
					_sa = false;
					sa.setTextColor(Color.WHITE);
				} else {
					_sa = true;
					sa.setTextColor(Color.BLACK);

				}

				parseDaysOfWeek();
			}
		});

	}

	/**
	 * Adds an offset to a numeric string and zero-pads results below 10. For example, "7" plus 2
	 * gives "09", "15" plus 3 gives "18", and "5" plus -6 gives null because the sum is negative.
	 * A non-numeric string makes Integer.valueOf throw NumberFormatException.
	 */
	public String addToNumber(String str, int addToStr) {

		int strInt = Integer.valueOf(str);
		strInt += addToStr;

		String result = "";
		if (strInt >= 0) {

			// pad single digits with a leading zero
			if (strInt < 10)
				result += "0";
			result += strInt;

		} else {
			result = null;
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.edit_timer, menu);
		return true;
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Done, Cancel and Back all end here, so the holder always receives the condition in its
		// final state.
		TimeConditionHolder.getInstance().save(condition);
		super.onDestroy();

	}

	public void updateView() {
		runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	public void parseDaysOfWeek() {
		// A fresh set is built from the seven flags each time, so deselected days drop out instead
		// of lingering from earlier taps.
		daysOfWeek = new HashSet<DaysOfWeek>(7);
		if (_su) {
			daysOfWeek.add(DaysOfWeek.Sunday);
		}
		if (_mo) {
			daysOfWeek.add(DaysOfWeek.Monday);
		}
		if (_tu) {
			daysOfWeek.add(DaysOfWeek.Tuesday);
		}
		if (_we) {
			daysOfWeek.add(DaysOfWeek.Wednesday);
		}
		if (_th) {
			daysOfWeek.add(DaysOfWeek.Thursday);
		}
		if (_fr) {
			daysOfWeek.add(DaysOfWeek.Friday);
		}
		if (_sa) {
			daysOfWeek.add(DaysOfWeek.Saturday);
		}

		// The null guard covers calls made before onCreate has fetched the condition.
		if (condition != null) {
			condition.setDaysOfWeek(daysOfWeek);
			updateDaysOfWeek();
		}

	}

	public void updateDaysOfWeek() {
		if (condition != null) {
			Set<DaysOfWeek> days = condition.getDaysOfWeek();
			updateDaysOfWeek(days);
		}
	}

	public void updateDaysOfWeek(Set<DaysOfWeek> daysOfWeek) {
		try {
			// The emptiness check is made on the condition's own days, not on the argument. When
			// no day is stored, the labels and flags are left as they are, and any exception is
			// swallowed.
			if (condition != null && !condition.getDaysOfWeek().isEmpty()) {
				this.daysOfWeek = daysOfWeek;
				updateDaysOfWeekView(this.daysOfWeek);
			}

		} catch (Exception e) {

		}

	}

	public void updateDaysOfWeekView(Set<DaysOfWeek> daysOfWeek) {

		// Only marks the days in the set as selected. Days absent from the set keep their current
		// flag and colour.
		for (DaysOfWeek day : daysOfWeek) {
			switch (day) {
			case Sunday:
				su.setTextColor(Color.BLACK);
				_su = true;
				break;
			case Monday:
				mo.setTextColor(Color.BLACK);
				_mo = true;
				break;
			case Tuesday:
				tu.setTextColor(Color.BLACK);
				_tu = true;
				break;
			case Wednesday:
				we.setTextColor(Color.BLACK);
				_we = true;
				break;
			case Thursday:
				th.setTextColor(Color.BLACK);
				_th = true;
				break;
			case Friday:
				fr.setTextColor(Color.BLACK);
				_fr = true;
				break;
			case Saturday:
				sa.setTextColor(Color.BLACK);
				_sa = true;
				break;
			default:
				break;

			}
		}

	}
}
