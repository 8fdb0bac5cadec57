package com.talratia.securebrowser;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.talratia.securebrowser.plugins.PluginFragment;

final class PluginPagerAdapter extends FragmentPagerAdapter {
	private PluginManager registry;
	/**
	 * Holds the fragments that are currently live, keyed by pager position. Entries are added in
	 * instantiateItem and removed in destroyItem, so a page that is not instantiated has no entry.
	 */
	SparseArray<PluginFragment> pluginsByPosition = new SparseArray<PluginFragment>();

	public PluginPagerAdapter(final FragmentManager fm, final PluginManager registry) {
		super(fm);
		this.registry = registry;
	}

	@Override
	public final void destroyItem(final ViewGroup container, final int position, final Object object) {
		pluginsByPosition.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public final int getCount() {
		return this.registry.pluginOrder.size();
	}

	@Override
	public final Fragment getItem(final int position) {
		return this.registry.getPluginByIndex(position).getFragment(position);
	}

	@Override
	public final CharSequence getPageTitle(final int position) {
		return this.registry.getPluginByIndex(position).getTitle();
	}

	@Override
	public final Object instantiateItem(final ViewGroup container, final int position) {
		// The superclass may return an already attached fragment without calling getItem, so
		// recording here covers both new and reused pages. The cast assumes every page is a
		// PluginFragment.
		final PluginFragment fragment = (PluginFragment) super.instantiateItem(container, position);
		pluginsByPosition.put(position, fragment);
		return fragment;
	}
}
