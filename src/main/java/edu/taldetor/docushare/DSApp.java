/*
 * Base for DocuShare jobs: a subclass is built from a Properties set, implements doProcess, and
 * calls dsLogin to open the session held in the shared dsserver and dssession fields. Verbosity
 * comes from oesc.loglevel and is checked with the in* methods; messages go to logger, which must
 * be assigned before dsLogin runs.
 */
package edu.taldetor.docushare;

import com.xerox.docushare.DSException;
import com.xerox.docushare.DSFactory;
import com.xerox.docushare.DSServer;
import com.xerox.docushare.DSSession;

import java.util.Properties;

public abstract class DSApp {
	protected DSSession dssession=null;
	protected DSServer dsserver=null;
	protected DSFactory dsf=null;
	protected Properties dsproperties=null;
	protected LogWriter logger = null;
	protected int logLevel = 1;

	public final static int DEBUG=1;
	public final static int INFO=2;
	public final static int ERROR=3;
	public final static int SEVERE=4;
	
	public DSApp(Properties dsprops){
		this.dsproperties=dsprops;		
		
		String sLevel=dsproperties.getProperty("oesc.loglevel");
		if(sLevel!=null){
			setLogLevel(Integer.parseInt(sLevel));	
		}
	}
	
	public int dsLogin(){
		
		dsf = new DSFactory();
		try {
			String dsHost=dsproperties.getProperty("tmt.dshost");
			String dsPort=dsproperties.getProperty("tmt.dsport");
			String dsDomain=dsproperties.getProperty("tmt.dsdomain");
			String dsUser=dsproperties.getProperty("tmt.dsuser");
			String dsPassword=dsproperties.getProperty("tmt.dspassword");

			// A missing or non-numeric tmt.dsport falls back to 80, so tmt.dshost=srv with no port
			// yields "srv:80".
			int ds_port=80;
			if(dsPort!=null){
				try {
					ds_port=Integer.parseInt(dsPort);
				}catch(NumberFormatException nfe){
				}
			}				
	
			logger.write("Login into: " + dsHost + ":" + ds_port);
			
			dsserver=DSFactory.createServer(dsHost + ":" + ds_port);
			dssession = dsserver.createSession(dsDomain, dsUser,  dsPassword);
	
			logger.write("Login Status: " + (!dssession.isClosed()));
		} catch (DSException dse) {
			logger.write("ERROR",dse);
			// Any failure during login returns 500 rather than throwing; 0 means a session was
			// created.
			return 500;
		} catch (Exception e) {
			logger.write("ERROR",e);
			return 500;
		}
		
		return 0;
	}
	
	abstract public void doProcess();

	/**
	 * Changes the log level.
	 */
	public void setLogLevel(int l)
	{
		logLevel=l;
	}

	/**
	 * Lower numbers log more: with logLevel 2, inDebug is false while inInfo and inError are true,
	 * and inSevere is always true.
	 */
	public boolean inDebug(){
		return (logLevel<=DEBUG);
	}
	
	public boolean inInfo(){
		return (logLevel<=INFO);
	}
	
	public boolean inError(){
		return (logLevel<=ERROR);
	}
	
	public boolean inSevere(){
		return true;
	}
}
