/*
 * Adds two options-menu entries whose ids are the MENU_ constants. Choosing one puts
 * view_attendance or changepassword_fragment into content_frame, on the back stack.
 */
package school.nanma.app.nwm;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The screen after login: its content_frame holds home_fragment, and the fragments that home's
 * tiles and this menu open replace it on the back stack.
 */
public class Menu_Master extends AppCompatActivity {

	private static final int MENU_ATTENDANCE = 1;
	private static final int MENU_PASSWORD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_master);
		// Only on a fresh start: after a recreation the fragment manager restores the shown
		// fragment, and adding home again would replace it.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new home_fragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ATTENDANCE, Menu.NONE, "View Attendance");
		menu.add(Menu.NONE, MENU_PASSWORD, Menu.NONE, "Change Password");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment fragment;
		switch (item.getItemId()) {
		case MENU_ATTENDANCE:
			fragment = new view_attendance();
			break;
		case MENU_PASSWORD:
			fragment = new changepassword_fragment();
			break;
		default:
			// Any id other than the two added here goes to the default handling.
			return super.onOptionsItemSelected(item);
		}
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("tag").commit();
		return true;
	}
}
