/*
 * Shows the games from the game guide manager as a vertical list. When the launch intent says how
 * the screen was reached, it logs that entry point first. The toolbar's up arrow closes the
 * screen.
 */
package com.smart.clean.ui.act;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.GameGuideManager;
import com.smart.clean.ui.adapter.GamesAdapter;
import com.smart.utils.stats.Analytics;

public class GSActivity extends BActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		// Logging happens only when the extra is present, so a launch without it records nothing.
		if (intent != null && intent.hasExtra("entry_point")) {
			String entryPoint = intent.getStringExtra("entry_point");
			Analytics.logGameStoreEntry(this, entryPoint);
		}

		setContentView(R.layout.a_game_store);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.card_title_game);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// The margin is read once in pixels and captured by the item decoration below.
		final int itemMargin = getResources().getDimensionPixelSize(R.dimen.game_recycler_view_item_margin);

		final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Every row gets the same inset on all four sides, so adjacent rows are separated by twice
		// the margin. For example, an 8 px margin leaves 16 px between rows.
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				outRect.top = itemMargin;
				outRect.bottom = itemMargin;
				outRect.left = outRect.right = itemMargin;
			}
		});
		recyclerView.setAdapter(new GamesAdapter(GameGuideManager.getInstance().getGames(), GSActivity.this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			// The up arrow finishes this screen instead of navigating to a parent activity.
			// Returning true consumes the event.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}
}
