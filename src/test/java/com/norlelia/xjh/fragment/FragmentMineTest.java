/*
 * Drives the Mine page after a demo login against a fresh backend. It covers the account name and
 * app version, the rows that need the account when its request fails, and cache size and cleaning.
 * It also covers a user-started update check, and the company page's site, mail and dial intents,
 * including missing or schemeless fields.
 */
package com.norlelia.xjh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.norlelia.xjh.BackendJobs;
import com.norlelia.xjh.JobSupport;
import com.norlelia.xjh.R;
import com.norlelia.xjh.view.DevCompanyActivity;
import com.norlelia.xjh.view.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class FragmentMineTest extends BackendJobs {

	@Test
	public void mineShowsAccountNameAndVersion() {
		HomeActivity home = JobSupport.openMine();
		assertEquals("演示用户", ((TextView) home.findViewById(R.id.name)).getText().toString());
		// The version line is the currentVersion label followed directly by the version.
		assertEquals(home.getString(R.string.currentVersion) + "1.0",
				((TextView) home.findViewById(R.id.currentVersion)).getText().toString());
	}

	@Test
	public void infoAndCompanyWaitForTheAccount() {
		HomeActivity home = JobSupport.demoLogin();
		// the account request fails: the rows that need it do nothing
		server.stop();
		// The menu call is made directly, and the account fetch fails against the stopped server.
		home.appMenuOnClick(R.id.mine_menu_item);
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.info).performClick();
		home.findViewById(R.id.about_bg).performClick();
		// getNextStartedActivity would return a start from either click, so null shows neither row
		// opened anything.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void cleanDataEmptiesTheCache() throws Exception {
		// The external cache counts toward the size, and is cleaned, only while storage reads as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File internal = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a/b.bin");
		File external = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "c.bin");
		// Creates the nested folder a so the test can check that cleaning removes subfolders, not
		// just files.
		internal.getParentFile().mkdirs();
		for (File f : new File[] { internal, external }) {
			FileOutputStream out = new FileOutputStream(f);
			out.write(new byte[1000]);
			out.close();
		}
		HomeActivity home = JobSupport.openMine();
		TextView size = (TextView) home.findViewById(R.id.cacheSize);
		// both folders count: 2000 bytes and whatever the app cached itself
		assertTrue(size.getText().toString(), size.getText().toString().endsWith("KB"));
		home.findViewById(R.id.cleanDataBg).performClick();
		// The size text is refreshed right after cleaning, and an empty cache formats as 0.0B.
		assertEquals("0.0B", size.getText().toString());
		assertFalse(internal.exists() || external.exists() || internal.getParentFile().exists());
		// The cache folder itself survives, since only its contents are deleted.
		assertTrue(internal.getParentFile().getParentFile().isDirectory());
	}

	@Test
	public void checkUpdateAskedFromMineSaysUpToDate() {
		final HomeActivity home = JobSupport.openMine();
		// This is a user-started check, so an up-to-date result also shows a toast.
		home.findViewById(R.id.checkUpdateBg).performClick();
		JobSupport.waitForToast(home.getString(R.string.soft_update_no));
	}

	@Test
	public void companyPageOpensSiteMailAndDialer() {
		HomeActivity home = JobSupport.openMine();
		home.findViewById(R.id.about_bg).performClick();
		DevCompanyActivity page = JobSupport.follow(home, DevCompanyActivity.class);
		assertTrue(JobSupport.texts(page.getWindow().getDecorView()).contains("浙江省杭州市滨江区长河路351号"));
		page.findViewById(R.id.siteBg).performClick();
		Intent site = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.xnpv.example.cn", site.getDataString());
		page.findViewById(R.id.mailBg).performClick();
		// Each getNextStartedActivity call takes one intent off the queue, so the three checks
		// read the three clicks in order.
		Intent mail = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:service@xnpv.example.cn", mail.getDataString());
		page.findViewById(R.id.phoneBg).performClick();
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-86001234", dial.getDataString());
	}

	@Test
	public void companySiteGetsSchemeAndEmptyFieldsDoNothing() throws Exception {
		JSONObject company = server.data().getJSONArray("companies").getJSONObject(0);
		// Edits the backend's live company data before the page loads: a site without scheme, an
		// empty email and no phone.
		company.put("ownerWebsite", "www.xnpv.example.cn");
		company.put("ownerEmail", "");
		company.remove("ownerPhone");
		HomeActivity home = JobSupport.openMine();
		home.findViewById(R.id.about_bg).performClick();
		DevCompanyActivity page = JobSupport.follow(home, DevCompanyActivity.class);
		page.findViewById(R.id.mailBg).performClick();
		page.findViewById(R.id.phoneBg).performClick();
		// Neither the empty email nor the missing phone started an activity.
		assertNull(shadowOf(page).getNextStartedActivity());
		page.findViewById(R.id.siteBg).performClick();
		assertEquals("http://www.xnpv.example.cn", shadowOf(page).getNextStartedActivity().getDataString());
	}
}
