package com.greedygame.android.network;

import android.content.Context;

import com.b.a.a.a.g;
import com.b.a.a.i;
import com.b.a.a.j;
import com.b.a.a.o;
import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.util.RequestUtils;

public class VolleyManager {

	private static Context context;
    private static VolleyManager instance;
    private j requestQueue;
    
    private VolleyManager(Context appContext) {
        
    	context = appContext;
    	requestQueue = createQueue();
    		o.a  = false;
        o.a("GreedyGameVolley");
        
        if(!RequestUtils.isNetworkAvailable(appContext.getApplicationContext()))
        	requestQueue.b();
    }
    
    public synchronized static VolleyManager getInstance() {
        if (instance == null) 
            instance = new VolleyManager(AgentContext.getContext());

        return instance;
    }
    
    private j createQueue() {
        if (requestQueue == null) {
            if (context != null) 
                requestQueue = com.b.a.a.a.j.a(context, new RequestStack());
        }
        
        return requestQueue;
    }
    
    public void add(i request) {
        if (this.requestQueue != null) 
            this.requestQueue.a(request);
    }
    
    public void start() {
        if (this.requestQueue != null) 
            this.requestQueue.a();
    }
    
    public void stop() {
        if (this.requestQueue != null)
            this.requestQueue.b();
    }
    
    class RequestStack extends g {}
}
