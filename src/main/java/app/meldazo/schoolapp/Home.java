/*
 * Main screen with two text tabs that swap HomeFragment or SchoolFragment into frame_container.
 * showFragment replaces the fragment and colours the chosen tab with the primary colour and the
 * other tab grey.
 */
package app.meldazo.schoolapp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.meldazo.schoolapp.fragments.HomeFragment;
import app.meldazo.schoolapp.fragments.SchoolFragment;

public class Home extends AppCompatActivity implements View.OnClickListener {

    TextView tabHome, tabSchool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        tabHome = findViewById(R.id.tabHome);
        tabSchool = findViewById(R.id.tabSchool);
        tabHome.setOnClickListener(this);
        tabSchool.setOnClickListener(this);

        // Runs only on first creation; after recreation the fragment manager restores the fragment
        // that was shown, and adding one here would replace it with Home.
        if (savedInstanceState == null) {
            showFragment(HomeFragment.newInstance(), tabHome);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tabHome:
                // Each tap builds a new fragment, even for the tab already shown, so that fragment
                // starts fresh.
                showFragment(HomeFragment.newInstance(), tabHome);
                break;
            case R.id.tabSchool:
                showFragment(SchoolFragment.newInstance(), tabSchool);
                break;
        }
    }

    /**
     * commit is asynchronous, so the fragment appears after this method returns while the tab
     * colours change at once.
     */
    private void showFragment(Fragment fragment, TextView selectedTab) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commit();
        tabHome.setTextColor(ContextCompat.getColor(this, selectedTab == tabHome ? R.color.colorPrimary : R.color.grey));
        tabSchool.setTextColor(ContextCompat.getColor(this, selectedTab == tabSchool ? R.color.colorPrimary : R.color.grey));
    }
}
