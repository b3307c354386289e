/*
 * Handles command broadcasts: handleCommand reads the cmd extra and ignores commands meant for
 * another bundle id, unless the command is discovery. For "log" it switches debug and file logging
 * on or off through the shared Logger and saves each switch in PrefsStore. Every command that
 * passes the address check is answered with an "ack" broadcast to the sender's package. The ack
 * carries the request id and, for "log", whether the logging state actually changed.
 */
package com.greedygame.android.core2;

import android.content.Intent;
import android.text.TextUtils;

import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.core.AppInfo;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.tracking.PrefsStore;
import com.greedygame.android.util.FileUtils;

public class CommandHandler{
	private static CommandHandler instance;
	private static Logger logger;

	private static PrefsStore prefs;

	private CommandHandler(){
		logger = Logger.getInstance();
	}

	public static CommandHandler getInstance(){
		if(instance == null){
			prefs = PrefsStore.getInstance();
			instance = new CommandHandler();
		}
		return instance;
	}
	
	/**
	 * A path change also generates and saves a fresh file name, so logging always moves to a new
	 * file.
	 */
	private void setLogPath(String path){	

		logger.info("[10.2.1] File path changed "+path);
		prefs.saveString("log_path", path);
        logger.setFolderName(path);
        String fileName = FileUtils.logFileName();
	    prefs.saveString("log_filename",fileName);
        logger.changeFileName(fileName);
	}
	
	private void setLogFilename(String name){
		if(TextUtils.isEmpty(name)){
			String fileName = FileUtils.logFileName();
		    prefs.saveString("log_filename",fileName);
	        logger.changeFileName(fileName);
		}else {
			prefs.saveString("log_filename",name);
	        logger.changeFileName(name);
		}
	}
	
	/**
	 * Returns true only if logging was on and closeLogFile succeeded; when logging is already off
	 * nothing changes and the ack reports false.
	 */
	private boolean stopLogging(){
		boolean success = false;
		if(prefs.getBoolean("log_enabled", false)){
			
			logger.info("[10.1.1] Stopping logfile");
			prefs.saveBoolean("log_enabled", false);
			logger.setFileLogging(false);
			success = logger.closeLogFile();
		}
		return success;
	}
	
	private boolean startLogging(){
		boolean success = false;
		// Acts only when logging is off, so a repeated "on" keeps the open file and reports false.
		if(!prefs.getBoolean("log_enabled", false)  ){
			prefs.saveBoolean("log_enabled", true);
			logger.setFileLogging(true);
			logger.openLogFile();
			success = true;
			logger.info("[10.3.1] Starting logfile");
		}
		return success;
	}

	public void handleCommand(Intent intent){

		String command = intent.getStringExtra("cmd");
		if(command == null){
			return;
		}

		// Discovery is answered by every app; other commands only by the addressed one
		if(!command.equalsIgnoreCase("discovery")
				&& !AppInfo.getInstance().getBundleId().equalsIgnoreCase(intent.getStringExtra("to"))){
			logger.info("[10.0.2]Command Not equal returning " + (AppInfo.getInstance().getBundleId()+" and "+intent.getStringExtra("to")));
			return;
		}

		// The reply swaps from and to and echoes cmd and id, so the sender can match it to its
		// request.
		Intent i = new Intent();
		i.putExtra("cmd", "ack");
		i.putExtra("from", AppInfo.getInstance().getBundleId());
		i.putExtra("to", intent.getStringExtra("from"));
		i.putExtra("requestcmd", intent.getStringExtra("cmd"));
		i.putExtra("sdkv", AppInfo.getInstance().getSdkVersion());
		i.putExtra("id", intent.getStringExtra("id"));

		int actionKey;

		// Only "log" has an action; any other command, discovery included, is just acknowledged.
		// This match is case-sensitive, unlike the discovery check above.
		switch(command){

			case "log":
				actionKey = 0;
				break;

			default:
				actionKey = 1;
				break;
		}

		switch(actionKey){

			case 0:

				String value = intent.getStringExtra("value");

				// Any value except "on", in any case, turns logging off, and so does a missing
				// value.
				if(!"on".equalsIgnoreCase(value)){

					prefs.saveBoolean("is_debug_logging", false);
					logger.setDebugEnabled(false);
					i.putExtra("success", stopLogging());
					logger.info("[10.0.1] GG logger log turned OFF");

				} else {

					prefs.saveBoolean("is_debug_logging", true);
					logger.setDebugEnabled(true);

					String path = intent.getStringExtra("path");
					String filename = intent.getStringExtra("filename");

					// The path goes first so that an explicit filename replaces the one setLogPath
					// generated.
					if(!TextUtils.isEmpty(path))
						setLogPath(path);

					if(!TextUtils.isEmpty(filename))
						setLogFilename(filename);
					
					i.putExtra("success", startLogging());
					logger.info("[10.0.1] Internal logger log turned ON");
				}

				break;

			default:
				logger.info("[10.0.1] not matching command returning");
				break;
		}

		// The acknowledgement is sent for every command that reaches this point
		i.setPackage(intent.getStringExtra("from"));
		i.setAction("com.greedygame.broadcast");
		AgentContext.getContext().sendBroadcast(i);

		logger.info("[10.0.2] Sending acknowledgement broadcast for " + i
				.getStringExtra("requestcmd"));
	}
}
