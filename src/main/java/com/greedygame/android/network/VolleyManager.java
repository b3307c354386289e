/*
 * Keeps one Volley request queue for the app, built lazily from the agent context with a stack
 * based on HurlStack. If the network is down when the manager is created, the queue is stopped,
 * and requests added later wait until start is called.
 */
package com.greedygame.android.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.util.RequestUtils;

public class VolleyManager {

	private static Context context;
    private static VolleyManager instance;
    private RequestQueue requestQueue;
    
    private VolleyManager(Context appContext) {
        
    	// Static and set before createQueue, which reads it.
    	context = appContext;
    	requestQueue = createQueue();
    		VolleyLog.DEBUG  = false;
        VolleyLog.setTag("GreedyGameVolley");
        
        if(!RequestUtils.isNetworkAvailable(appContext.getApplicationContext()))
        	requestQueue.stop();
    }
    
    public synchronized static VolleyManager getInstance() {
        if (instance == null) 
            instance = new VolleyManager(AgentContext.getContext());

        return instance;
    }
    
    /**
     * Returns null without a context; add, start and stop then do nothing.
     */
    private RequestQueue createQueue() {
        if (requestQueue == null) {
            if (context != null) 
                requestQueue = Volley.newRequestQueue(context, new RequestStack());
        }
        
        return requestQueue;
    }
    
    public void add(Request request) {
        if (this.requestQueue != null) 
            this.requestQueue.add(request);
    }
    
    public void start() {
        if (this.requestQueue != null) 
            this.requestQueue.start();
    }
    
    public void stop() {
        if (this.requestQueue != null)
            this.requestQueue.stop();
    }
    
    /**
     * Adds nothing to HurlStack, so requests use its default connection behavior.
     */
    class RequestStack extends HurlStack {}
}
