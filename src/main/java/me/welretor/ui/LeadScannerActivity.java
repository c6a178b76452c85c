/*
 * Turns a scanned QR code or barcode into a new, unsynced Lead owned by the signed-in user, starts
 * saving it and records a checkpoint metric. handleResult drives the flow. createLeadObject builds
 * the lead, optionally splitting the scan text into person fields with a regular expression and
 * group list from cloud config. saveLeadinDb then hands the lead to LeadContentProviderAction and
 * closes the activity.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.widget.Toast;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.welretor.StateManager;
import me.welretor.analytics.Metric;
import me.welretor.api.model.LeadUser;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.model.v2.User;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.offline.LeadContentProviderAction;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

@SuppressLint("Registered")
public class LeadScannerActivity extends QRCodeActivity {
	
	/**
	 * Scan types stored on the lead: QR codes get 1 and every other format gets 2.
	 */
	private static final int QRCODE = 1;
	private static final int BARCODE = 2;

	@Override
	public void handleResult(Result result) {
		String data = result.getContents();
		BarcodeFormat barcodeFormat =  result.getBarcodeFormat();
		// finish() inside saveLeadinDb only schedules closing, so the metric below is still sent.
		// Any exception along the way shows a toast, logs and closes the activity.
		try {
			// Create Objects and Save to DB
			Lead lead = createLeadObject(data, barcodeFormat.getId());
			saveLeadinDb(lead);
			trackSuccessfulScan(lead);
		} catch (Exception e) {
			Toast.makeText(this, "Scanned Failed! Data not recognized", Toast.LENGTH_SHORT).show();
			
			DDLog.e("Offline", e.getMessage(), e);
			finish();
		}
	}
	
	private Lead createLeadObject(String result, int barcodeFormat) {
		Lead lead = new Lead();
		lead.setScannedData(result);
		LeadUser leadUser = new LeadUser();
		if (barcodeFormat == BarcodeFormat.QRCODE.getId()) {
			lead.setScanType(QRCODE);
		} else {
			lead.setScanType(BARCODE);
		}
		
		String parseExp = CloudConfigFileManager.getSetting(this, CloudConfigSetting.BADGE_SCAN_PARSE_EXPRESSION);
		String parseGroups = CloudConfigFileManager.getSetting(this, CloudConfigSetting.BADGE_SCAN_PARSE_GROUPS);
		// Parsing runs only when both settings are non-empty; otherwise the lead keeps just the
		// raw scanned text and an empty LeadUser.
		if (!StringUtils.isEmpty(parseGroups) && !StringUtils.isEmpty(parseExp)) {
			Pattern pattern = Pattern.compile(parseExp,
					Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(result);

			// find() takes the first match anywhere in the text, and the i-th name in the comma
			// list maps to group i + 1. With the expression (\d+)\^(\w+), groups id,firstname and
			// text 123^Ana, the identifier becomes 123 and the first name Ana. Names past the
			// group count, unknown names and names with surrounding spaces set nothing.
			if (matcher.find()) {
				int groupsCount = matcher.groupCount();
				String[] parseGroupsSplit = parseGroups.split(",");
				for (int i = 0; i < parseGroupsSplit.length; i++) {
					if (groupsCount > i) {
						if ("id".equalsIgnoreCase(parseGroupsSplit[i])) {
							leadUser.setIdentifier(matcher.group(i + 1));
						} else if ("firstname"
								.equalsIgnoreCase(parseGroupsSplit[i])) {
							leadUser.setFirstName(matcher.group(i + 1));
						} else if ("lastname"
								.equalsIgnoreCase(parseGroupsSplit[i])) {
							leadUser.setLastName(matcher.group(i + 1));
						} else if ("email"
								.equalsIgnoreCase(parseGroupsSplit[i])) {
							leadUser.setEmailAddress(matcher.group(i + 1));
						} else if ("title"
								.equalsIgnoreCase(parseGroupsSplit[i])) {
							leadUser.setTitle(matcher.group(i + 1));
						} else if ("company"
								.equalsIgnoreCase(parseGroupsSplit[i])) {
							leadUser.setCompany(matcher.group(i + 1));
						}
					}
				}
			}
		}
		
		// The retry stamp and the created date below share this same instant.
		lead.setTryNextStamp(System.currentTimeMillis());
		lead.setSynced(false);
		// Set LeadUser
		lead.setLeadUser(leadUser);
		// Set Source
		lead.setSource(1);
		
		// Set Temp ID
		lead.setTempId(RandomStringUtils.randomAlphanumeric(15));
		
		// Set Created Date
		lead.setCreated(new Date(lead.getTryNextStamp()));
		
		// The capturer's id is the signed-in user's id, which LeadDetailsFragment compares to
		// decide who may edit the note.
		User capturer = new User();
		capturer.setId(StateManager.getUserId(this));
		lead.setUser(capturer);
		return lead;
	}
	
	private void saveLeadinDb(Lead lead) {
		// Call Logic for Saving to DB here
		new LeadContentProviderAction(this).execute(lead);
		
		finish();
	}
	
	private void trackSuccessfulScan(Lead lead) {
		Metric.Builder metricBuilder = Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_CHECKPOINT).setIdentifier("scansuccessful");
		LeadDetailsFragment.addTargetIdAndMetadataToMetric(metricBuilder, lead).track();
	}
}
