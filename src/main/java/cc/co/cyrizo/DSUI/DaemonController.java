/*
 * Lets a rooted user view and change the wake and sleep CPU settings (minimum frequency, maximum
 * frequency and governor), which are kept as files under configPath. onCreate first checks for su.
 * It then reads, through ShellInterface, the available frequencies and governors from cpufreq and
 * the six stored settings, and fills six spinners; each spinner's selected item goes into a
 * matching to* field. The spinner listeners set up in onStart update those fields and re-run
 * checkIsChanged, whose result toggleApplyButton uses to enable Apply. Apply echoes each differing
 * value into its file between a read-write and a read-only remount of /system, then restarts the
 * daemon and closes the activity.
 */
package cc.co.cyrizo.DSUI;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DaemonController extends Activity {
	//shortcut commands
	String cat = "cat ";
	String echo = "echo ";
	
	//paths
	String cpufreqPath = "/sys/devices/system/cpu/cpu0/cpufreq/";
	/**
	 * Each setting is a file named by a mode prefix plus a property, so the wake minimum lives at
	 * configPath + "wake_min_freq".
	 */
	String configPath = "/system/etc/virtuous_oc/";
	/**
	 * Both files are read from cpufreqPath, and their space-separated contents become the spinner
	 * choices in spinnerPopulate.
	 */
	String freqfilen = "scaling_available_frequencies";
	String govfilen = "scaling_available_governors";
	
	//modes
	String sleepMode = "sleep_";
	String wakeMode = "wake_";
	String minFreqProp = "min_freq";
	String maxFreqProp = "max_freq";
	String governorProp = "governor";
	
	//String : contents/set values
	String cap_freq;
	String cap_gov;
	/**
	 * The stored values are read in onCreate, and Apply replaces each with the value it writes.
	 * The to* fields below hold the chosen spinner item text, which may carry a " (recommended)"
	 * suffix.
	 */
	String WakeMin;
	String WakeMax;
	String WakeGov;
	String SleepMin;
	String SleepMax;
	String SleepGov;
	
	//String : to values
	String toWakeMin;
	String toWakeMax;
	String toWakeGov;
	String toSleepMin;
	String toSleepMax;
	String toSleepGov;
	
	//flags
	boolean isChanged;
	
	//layout objects
    private Spinner spinWakeMin;
    private Spinner spinWakeMax;
    private Spinner spinWakeGov;
    private Spinner spinSleepMin;
    private Spinner spinSleepMax;
    private Spinner spinSleepGov;
    
    private Button btnApply;
    private Button btnCancel;
    
    /**
     * Rebuilt from empty on each Apply click as newline-separated shell lines.
     */
    String commands;

    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Without su the activity finishes before any reads, so none of the value fields are set.
		if(!ShellInterface.isSuAvailable()){
			displayMsgToast("You must have root to use this tool. Check su.",Toast.LENGTH_LONG);	
			finish();
		}else{
			// Each read passes a cat command to ShellInterface and keeps its output text.
			// spinnerPopulate later splits cap_freq and cap_gov on spaces.
			cap_freq = ShellInterface.getProcessOutput(cat+cpufreqPath+freqfilen);
			cap_gov = ShellInterface.getProcessOutput(cat+cpufreqPath+govfilen);
			WakeMin = ShellInterface.getProcessOutput(cat+configPath+wakeMode+minFreqProp);
			WakeMax = ShellInterface.getProcessOutput(cat+configPath+wakeMode+maxFreqProp);
			WakeGov = ShellInterface.getProcessOutput(cat+configPath+wakeMode+governorProp);
			SleepMin = ShellInterface.getProcessOutput(cat+configPath+sleepMode+minFreqProp);
			SleepMax = ShellInterface.getProcessOutput(cat+configPath+sleepMode+maxFreqProp);	
			SleepGov = ShellInterface.getProcessOutput(cat+configPath+sleepMode+governorProp);
			
			// These calls must follow the reads. Each selects the item whose first word matches
			// the stored value and returns it, so the to* fields start level with the stored
			// values and isChanged starts false.
			toWakeMin = spinnerPopulate(R.id.spinWakeMin,cap_freq,WakeMin);
			toWakeMax = spinnerPopulate(R.id.spinWakeMax,cap_freq,WakeMax);
			toWakeGov = spinnerPopulate(R.id.spinWakeGov,cap_gov,WakeGov);
			toSleepMin = spinnerPopulate(R.id.spinSleepMin,cap_freq,SleepMin);
			toSleepMax = spinnerPopulate(R.id.spinSleepMax,cap_freq,SleepMax);
			toSleepGov = spinnerPopulate(R.id.spinSleepGov,cap_gov,SleepGov);
			isChanged = checkIsChanged();
		}
    }
	
	@Override
	public void onStart(){
		super.onStart();
		btnApply = findViewById(R.id.buttonApply);
		btnApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reset so that a second click does not resend the commands from an earlier one.
				commands = "";
				if(isChanged==true){
					// The item's first word is compared, because a selected item may be "230400
					// (recommended)" while the stored value is "230400".
					if(!toWakeMin.split(" ")[0].equals(WakeMin)){
						// The suffix is stripped so the file gets only the bare value, e.g.
						// "1152000 (recommended)" becomes "1152000". The stored field then takes
						// the written value so later comparisons match.
						if(toWakeMin.contains("recommended"))
							toWakeMin = toWakeMin.split(" ")[0].trim();
						commands += echo+toWakeMin+" > "+configPath+wakeMode+minFreqProp+"\n";
						WakeMin = toWakeMin;
					}
					if(!toWakeMax.split(" ")[0].equals(WakeMax)){
						if(toWakeMax.contains("recommended"))
							toWakeMax = toWakeMax.split(" ")[0].trim();
						commands += echo+toWakeMax+" > "+configPath+wakeMode+maxFreqProp+"\n";
						WakeMax = toWakeMax;
					}
					if(!toWakeGov.split(" ")[0].equals(WakeGov)){
						if(toWakeGov.contains("recommended"))
							toWakeGov = toWakeGov.split(" ")[0].trim();
						commands += echo+toWakeGov+" > "+configPath+wakeMode+governorProp+"\n";
						WakeGov = toWakeGov;
					}
					if(!toSleepMin.split(" ")[0].equals(SleepMin)){
						if(toSleepMin.contains("recommended"))
							toSleepMin = toSleepMin.split(" ")[0].trim();
						commands += echo+toSleepMin+" > "+configPath+sleepMode+minFreqProp+"\n";
						SleepMin = toSleepMin;
					}
					if(!toSleepMax.split(" ")[0].equals(SleepMax)){
						if(toSleepMax.contains("recommended"))
							toSleepMax = toSleepMax.split(" ")[0].trim();
						commands += echo+toSleepMax+" > "+configPath+sleepMode+maxFreqProp+"\n";
						SleepMax = toSleepMax;
					}
					if(!toSleepGov.split(" ")[0].equals(SleepGov)){
						if(toSleepGov.contains("recommended"))
							toSleepGov = toSleepGov.split(" ")[0].trim();
						commands += echo+toSleepGov+" > "+configPath+sleepMode+governorProp+"\n";
						SleepGov = toSleepGov;
					}
					// Appended last so the read-only remount follows every write.
					commands += "busybox mount -o remount,ro /system\n";
				}
				// The read-write remount is issued before the list because the echo lines write
				// under /system/etc.
				remountSystem("rw");
				// Splitting gives one entry per echo plus the remount. With no changes, commands
				// is empty and the split yields a single empty string.
				executeCommands(commands.split("\n"));
				// Every stored field now equals the first word of its chosen item, so this yields
				// false and Apply is disabled.
				isChanged = checkIsChanged();
				toggleApplyButton();
				// Runs only after the files are written and the read-only remount has been sent.
				restartDaemon("virtuous_oc");
				displayMsgToast("Changed applied.",Toast.LENGTH_LONG);
				finish();
			}
		});
		
		btnCancel = findViewById(R.id.buttonCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DaemonController.this.finish();
			}
		});
		
		spinWakeMin = findViewById(R.id.spinWakeMin);
		spinWakeMin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
		            View selectedItemView, int pos, long id) {
				// Gives the same item as parent.getItemAtPosition(pos) in the other listeners. The
				// raw text, suffix included, is kept and only stripped on Apply.
				toWakeMin = spinWakeMin.getSelectedItem().toString();
				isChanged = checkIsChanged();
				toggleApplyButton();
			}
			
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		
		spinWakeMax = findViewById(R.id.spinWakeMax);
		spinWakeMax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
		            View selectedItemView, int pos, long id) {
				toWakeMax = parent.getItemAtPosition(pos).toString();
				isChanged = checkIsChanged();
				toggleApplyButton();
			}
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		
		spinWakeGov = findViewById(R.id.spinWakeGov);
		spinWakeGov.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
		            View selectedItemView, int pos, long id) {
				toWakeGov = parent.getItemAtPosition(pos).toString();
				isChanged = checkIsChanged();
				toggleApplyButton();
			}
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		
		spinSleepMin = findViewById(R.id.spinSleepMin);
		spinSleepMin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
		            View selectedItemView, int pos, long id) {
				toSleepMin = parent.getItemAtPosition(pos).toString();
				isChanged = checkIsChanged();
				toggleApplyButton();
			}
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		
		spinSleepMax = findViewById(R.id.spinSleepMax);
		spinSleepMax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
		            View selectedItemView, int pos, long id) {
				toSleepMax = parent.getItemAtPosition(pos).toString();
				isChanged = checkIsChanged();
				toggleApplyButton();
			}
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
				
		spinSleepGov = findViewById(R.id.spinSleepGov);
		spinSleepGov.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
		            View selectedItemView, int pos, long id) {
				toSleepGov = parent.getItemAtPosition(pos).toString();
				isChanged = checkIsChanged();
				toggleApplyButton();
			}
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}
	
	/**
	 * Sends "id" to the process and reads one reply line. Returns true only when the reply's uid
	 * is 0 (root); false otherwise or when an IOException is thrown.
	 */
	public boolean rootPrivGained(Process proc){
    	boolean rootPriv = false;
    	try{
	    	DataOutputStream os= new DataOutputStream(proc.getOutputStream());
            BufferedReader osRes= new BufferedReader(new InputStreamReader(proc.getInputStream()));
            os.writeBytes("id\n");
            os.flush();
            String currUid= osRes.readLine();
            // Splitting at ")" keeps the text up to the first user name, e.g. "uid=0(root)
            // gid=0(root)" gives "uid=0(root". A reply such as "uid=10045(app_45)" gives
            // "uid=10045(app_45", which fails the "uid=0(" check.
            String sUid = currUid.split("\\)")[0];
            rootPriv = sUid.startsWith("uid=0(");
    	}catch (IOException e){
    	}    	
    	return rootPriv;
	}
	
	public void remountSystem(String access){
		// access goes straight into the mount options, so "rw" or "ro" picks the mode.
		ShellInterface.getProcessOutput("busybox mount -o remount,"+access+" /system\n");
	}
	
	public void restartDaemon(String daemonName){
		String response = ShellInterface.getProcessOutput("ps | grep "+daemonName+"\n");
		// the pid is the first column once the user name is blanked out
		response = response.trim().replace("root","    ").trim();
		String pid = response.split(" ")[0].trim();
		ShellInterface.getProcessOutput("kill "+pid+"\n");
		// The relaunch path is fixed and does not use daemonName.
		ShellInterface.getProcessOutput("/system/xbin/virtuous_oc\n");
	}
	
	/**
	 * Fills the spinner from the space-separated list in data, tags one preset value per spinner
	 * as recommended, and selects the item whose first word is initialValue. For spinWakeMax, "230400
	 * 384000 1152000" gives the items "230400", "384000" and "1152000 (recommended)".
	 */
	public String spinnerPopulate(int spinnerId, String data, String initialValue){
		Spinner target = findViewById(spinnerId);
		ArrayAdapter<String> mAdapter =
				new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item);
    	mAdapter.setDropDownViewResource(R.layout.dropdown_item);
    	String[] dat = data.trim().split(" ");
    	for(int i=0;i<dat.length;i++){
    		// Which spinner is being filled picks the preset value. The tag goes on any item whose
    		// text contains that value.
    		switch(spinnerId){
    		case R.id.spinWakeMin:
    			if(dat[i].contains("230400"))
    				dat[i]+=" (recommended)";
    			break;
    		case R.id.spinWakeMax:
    			if(dat[i].contains("1152000"))
    				dat[i]+=" (recommended)";
    			break;
    		case R.id.spinWakeGov:
    			if(dat[i].contains("ondemand"))
    				dat[i]+=" (recommended)";
    			break;
    		case R.id.spinSleepMin:
    			if(dat[i].contains("230400"))
    				dat[i]+=" (recommended)";
    			break;
    		case R.id.spinSleepMax:
    			if(dat[i].contains("384000"))
    				dat[i]+=" (recommended)";
    			break;
    		case R.id.spinSleepGov:
    			if(dat[i].contains("conservative"))
    				dat[i]+=" (recommended)";
    			break;
    		}
    		dat[i] = dat[i].trim();
    		// The first word is compared, so a suffixed item still matches the plain stored value.
    		if(dat[i].split(" ")[0].equals(initialValue)){
    			// initialValue takes the full item text because getPosition below matches whole
    			// strings; e.g. a stored "1152000" becomes "1152000 (recommended)".
    			initialValue = dat[i];
    		}
    		mAdapter.add(dat[i]);
    	}
    	target.setAdapter(mAdapter);
    	target.setSelection(mAdapter.getPosition(initialValue));
    	// The selected text, suffix and all, becomes the caller's to* field.
    	return (String) target.getSelectedItem();
	}
	
	public void toggleApplyButton(){
		Button target = findViewById(R.id.buttonApply);
		// setEnabled is called only when the state actually flips.
		if(isChanged==true){
			if(target.isEnabled()!=true){
				target.setEnabled(true);
			}
		}else{
			if(target.isEnabled()==true){
				target.setEnabled(false);
			}
		}
	}
	
	/**
	 * True when any of the six chosen values differs from its stored value. As in the Apply
	 * handler, a chosen item matches when its first word is the stored value, " (recommended)" or not.
	 */
	public boolean checkIsChanged(){
		boolean res = false;
		
		// If all six first words match, res is true and the method returns false. A single
		// difference, such as toWakeGov "conservative" against WakeGov "ondemand", leaves res
		// false and returns true.
		if(toWakeMin.split(" ")[0].equals(WakeMin)&&
				toWakeMax.split(" ")[0].equals(WakeMax)&&
				toWakeGov.split(" ")[0].equals(WakeGov)&&
				toSleepMin.split(" ")[0].equals(SleepMin)&&
				toSleepMax.split(" ")[0].equals(SleepMax)&&
				toSleepGov.split(" ")[0].equals(SleepGov)){
			res = true;
		}
		return res!=true;
	}
	
	public void executeCommands(String[] Commands){
		for(int i=0;i<Commands.length;i++){
			// Commands go to ShellInterface one call each, in array order, with a newline added,
			// so the read-only remount that Apply puts last runs last. A lone newline is sent
			// after the loop.
			ShellInterface.getProcessOutput(Commands[i]+"\n");
		}
		ShellInterface.getProcessOutput("\n");
	}
	
	/**
	 * Pass a Toast duration constant.
	 */
	public void displayMsgToast(String msg, int duration){
		// The application context is used, so the toast is not tied to this activity, which Apply
		// finishes right after showing it.
		Context context = getApplicationContext();
	
    	Toast toast = Toast.makeText(context, msg, duration);
    	toast.show();
	}
}
