/*
 * Keeps one process-wide list of policies and a keyed set of JobCallback listeners, and sends
 * policy adds, updates, deletions and reloads to the server through API. removePolicy and
 * updatePolicy change the local list before the server replies; addPolicy leaves the list alone
 * and starts a reload once the server accepts the new policy. Server results are then passed on to
 * the registered listeners, so every screen that registered a key hears of changes made anywhere.
 * A successful reload sets the shared static hasPolicies flag, and clear resets it. Lookups filter
 * the in-memory list by id or by concrete policy class.
 */
package com.home.services;

import com.home.Factories.PolicyFactory;
import com.home.Utils.Utils;
import com.home.Utils.enums.PolicyType;
import com.home.entities.Policy.policies.AdministrativePolicy;
import com.home.entities.Policy.policies.OnDemandPolicy;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.Policy.policies.RegularPolicy;
import com.home.entities.holders.StringHolder;
import com.home.entities.interfaces.JobCallback;
import com.home.entities.interfaces.SCCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class PolicyManager {

	private static PolicyManager instance = null;
	protected ArrayList<Policy> policies = new ArrayList<Policy>();
	/**
	 * Listeners are keyed by a caller-chosen string, so registering the same key again replaces
	 * the earlier listener; they are told of removePolicy and refresh results.
	 */
	protected Map<String,JobCallback> callbacks = new HashMap<String,JobCallback>();
	private LoopDetector loopDetector = new LoopDetector();
	protected Timer timer = new Timer();
	
	
	/**
	 * Static, so it is shared through the static hasPolicies(); it is true after a successful
	 * reload and false again after clear.
	 */
	protected static boolean hasPolicies = false; 
	protected PolicyManager() {}
	
	public static PolicyManager getInstance(){
		if(instance == null){
			instance = new PolicyManager();
		}
		return instance;
	}
	
	public void clear(){
		policies.clear();
		callbacks.clear();
		hasPolicies = false;
	}
	
	public Timer getTimer(){
		return timer;
	}
	
	public void executeRelatedPolicies(int deviceId, String statusXML){
		
	}
	
	
	/**
	 * Accepts an SCCallback but the map stores JobCallback, so SCCallback is a JobCallback
	 * subtype.
	 */
	public void registerCallback(String key,SCCallback callback){
		callbacks.put(key, callback);
	}
	
	/**
	 * Returns the removed listener, or null if the key had none.
	 */
	public JobCallback unregisterCallback(String key){
		return callbacks.remove(key);
	}
	
	/**
	 * Removes all policies related to the device.
	 * @param deviceId
	 */
	public void deleteRelatedPolicies(int deviceId) {
		// iterate over a copy, removePolicy modifies the list
		for(Policy policy: new ArrayList<Policy>(policies)){
			// A policy is dropped if the device appears in either its actions or its conditions;
			// each match also sends a server delete through removePolicy.
			if (policy.hasDeviceInAction(deviceId) || policy.isRelatedToConditions(deviceId)) {
				removePolicy(policy);
			}
		}
	}
	
	/**
	 * Deletes the policy on the server.
	 * @param policyId
	 * @param callback
	 */
	public void deletePolicies(int policyId,Utils.ResponseCallback<String> callback){
		// The caller gets only fixed strings, not the server's response text, and the local list
		// is not touched.
		API.deletePolicy(policyId,new Utils.ResponseCallback<String>() {
			@Override
			public void onSuccess(String response) {
				callback.onSuccess("policy delete");
			}

			@Override
			public void onFailure(String response) {
				callback.onFailure("error");
			}
		});
	}

	
	public void runOnDemandPolicy(int id){
		// Only the first policy of type OnDemand with a matching id runs; an unknown id does
		// nothing.
		for(Policy policy: policies){
			if (policy.getType() == PolicyType.OnDemand) {
				if (policy.getId() == id) {
					policy.run();
					return;
				}
			}
		}
	}
	
	public void updatePolicies(){
		if(policies == null)
			return;
		for (Policy policy : policies) {
			policy.update();
		}
	}
	
	public static boolean hasPolicies(){
		return hasPolicies;
	}


	/**
	 * Writes the low 8 bits of number as '0'/'1', least significant bit first. Example: 5 gives
	 * "10100000" (5→1, 2→0, 1→1, then five zeros). Higher bits are lost, so 256 gives "00000000".
	 */
	public String convertToPattern(int number){
		String string = "";
		int i = 8;
		while((i--) != 0){
			if(number % 2 == 0){
				string += "0";
			}
			else{
				string += "1";
			}
			number = number / 2;
		}
		return string;
	}

	public LoopDetector getLoopDetector(){
		return loopDetector;
	}
	
	/**
	 * Convenience overload whose callback ignores both outcomes; registered listeners are still
	 * notified.
	 */
	public void removePolicy(Policy policy){
		removePolicy(policy, new Utils.ResponseCallback<String>() {
			
			@Override
			public void onSuccess(String response) {
			}
			
			@Override
			public void onFailure(String response) {
			}
		});
	}
	
	public void removePolicy(Policy policy, final Utils.ResponseCallback<String> callback) {
		final int policyId = policy.getId();
		// Matches by id rather than by reference, so a different object with the same id is
		// removed; breaking right after remove keeps the for-each iterator from advancing over the
		// changed list.
		int i = 0;
		for (Policy re : policies) {
			if (re.getId() == policy.getId()) {
				policies.remove(i); // locally remove policy
				break;
			}
			i++;
		}
		
		// The server delete is sent whether or not a local entry was found; its outcome goes first
		// to the caller, then to every registered listener as doJob(true) or doJob(false).
		API.deletePolicy(policyId, new Utils.ResponseCallback<String>() {
			
			@Override
			public void onSuccess(String response) {
				callback.onSuccess("success");
				for(JobCallback callback : callbacks.values()){;
					if(callback != null)
						callback.doJob(true);
				}
			}
			
			@Override
			public void onFailure(String response) {
				callback.onFailure("error");
				for(JobCallback callback : callbacks.values()){;
					if(callback != null)
						callback.doJob(false);
				}
			}
		});
	}
	
	/**
	 * On success the given callback runs before hasPolicies is set, so a callback reading
	 * hasPolicies on the first load still sees false. Exceptions go to callback.onException rather
	 * than doJob.
	 */
	private void refreshPolicies(final Boolean refresh, final JobCallback callback) {

		API.getPolicies(refresh, new Utils.ResponseCallback<String>() {

			@Override
			public void onSuccess(String response) {
				callback.doJob(true);
				PolicyManager.hasPolicies = true;
			}

			@Override
			public void onFailure(String response) {
				callback.doJob(false);

			}

			@Override
			public void onException(Exception e, String response) {
				callback.onException(e);
			}

		});
	}
	
	/**
	 * Reload whose result goes to the registered listeners; unlike refreshPoliciesWithCallback,
	 * exceptions are not forwarded to them.
	 */
	public void refreshPolicies(){
		refreshPolicies(true, new JobCallback() {
			
			@Override
			public void doJob(boolean success) {
				for(JobCallback callback : callbacks.values()){;
					if(callback != null)
						callback.doJob(success);
				}				
			}
		});
	}
	
	/**
	 * The one-time callback is told first, then every registered listener, for both results and
	 * exceptions.
	 */
	public void refreshPoliciesWithCallback(JobCallback onetimeCallback){
		refreshPolicies(true, new JobCallback() {
			
			@Override
			public void doJob(boolean success) {
				onetimeCallback.doJob(success);
				for(JobCallback callback : callbacks.values()){;
					if(callback != null)
						callback.doJob(success);
				}				
			}

			@Override
			public void onException(Exception e) {
				onetimeCallback.onException(e);
				for(JobCallback callback : callbacks.values()){;
					if(callback != null)
						callback.onException(e);
				}
			}
		});
	}

	/**
	 * Filters by runtime class, whereas runOnDemandPolicy checks getType(); the returned list is
	 * new, though the Policy objects in it are the stored ones.
	 */
	public ArrayList<Policy> getOnDemandPolicies(){
		if(policies == null)
			return null;
		ArrayList<Policy> temp = new ArrayList<Policy>();
		for (Policy policy : policies) {
			if (policy instanceof OnDemandPolicy){
				temp.add(policy);
			}
		}
		return temp;
	}
	public ArrayList<Policy> getRegularPolicies(){
		if(policies == null)
			return null;
		ArrayList<Policy> temp = new ArrayList<Policy>();
		for (Policy policy : policies) {
			if (policy instanceof RegularPolicy){
				temp.add(policy);
			}
		}
		return temp;
	}
	public ArrayList<Policy> getAdministrativePolicies(){
		if(policies == null)
			return null;
		ArrayList<Policy> temp = new ArrayList<Policy>();
		for (Policy policy : policies) {
			if (policy instanceof AdministrativePolicy){
				temp.add(policy);
			}
		}
		return temp;
	}
	
	/**
	 * Returns what PolicyFactory.Create builds from the first policy with this id, not the list
	 * entry itself; null when none matches.
	 */
	public Policy getPolicy(int policyId){
		for(Policy p:policies){
			if(p.getId() == policyId )
				return PolicyFactory.Create(p);
		}
		return null;
	}

	public void addPolicy(final Policy policy,final JobCallback callback){
		addPolicy(policy, callback, true);
	}
	
	public void addPolicy(final Policy policy,final JobCallback callback, final Boolean immediateCallback){

		API.addPolicy(policy.getName(),true,policy.getIsOneTime(),policy.getIsExceuted(), policy.getGroupID() , policy.xml(),null,policy.getType().toString(),new Utils.ResponseCallback<String>() {

			@Override
			public void onSuccess(String response) {

				// The raw server response is saved in StringHolder before any callback runs.
				StringHolder.getInstance().save(response);

				// Both branches report doJob(true) at once; with immediateCallback false the same
				// callback is also handed to refreshPoliciesWithCallback, so it is called a second
				// time when the reload ends.
				if(immediateCallback){
					refreshPolicies();
					callback.doJob(true);
				}
				else{
					refreshPoliciesWithCallback(callback);
					callback.doJob(true);
				}
			}

			@Override
			public void onFailure(String response) {
				callback.doJob(false);

			}
		});
	}
	
	public void updatePolicy(final Policy policy,final Utils.ResponseCallback<String> callback,final JobCallback boolCallback){
		updatePolicy(policy, callback, true, boolCallback, false);
	}

	public void updatePolicy(final Policy policy,final Utils.ResponseCallback<String> callback,
			final Boolean immediateCallback, final JobCallback boolCallback, final boolean refresh){
		
		// An id of -1 marks a policy the server has not stored yet, so it is created through
		// addPolicy with boolCallback, and callback is not used.
		if(policy.getId() == -1){
			addPolicy(policy, boolCallback, immediateCallback);
			return;
		}

		// i tracks the index for set; if no stored policy has this id, nothing is sent and no
		// callback runs.
		int i = 0;
		for(Policy p:policies){
			if(policy.getId() == p.getId()){
				// The list entry is replaced before the server replies and stays replaced if the
				// request fails.
				policies.set(i,PolicyFactory.Create(policy));
				API.updatePolicy(policy.getId(),policy.getName(),policy.getStatus(),policy.getIsOneTime(),policy.getIsExceuted(), policy.getGroupID() , policy.xml(),null, policy.getType().toString(), new Utils.ResponseCallback<String>() {

					@Override
					public void onSuccess(String response) {
						// With refresh false the caller gets the response at once; with refresh
						// true and immediateCallback false only boolCallback hears of the reload,
						// and callback is not called.
						if(refresh){
							if(immediateCallback){
								refreshPolicies();
								callback.onSuccess(response);
							}
							else{
								refreshPoliciesWithCallback(boolCallback);
							}
						}
						else{
							callback.onSuccess(response);
						}
					}

					@Override
					public void onFailure(String response) {
						callback.onFailure(response);
					}
				});
				return;
			}
			i++;
		}
	}
	
	/**
	 * A null list is ignored; otherwise the old list is emptied and the given list object itself
	 * becomes the store, so later changes through either reference are shared.
	 */
	public void setPolicies(ArrayList<Policy> policies){
		if(policies == null)
			return;
		this.policies.clear();
		this.policies = policies;
	}
	
	/**
	 * Passes straight to API.doPolicy without consulting the local list.
	 */
	public void doPolicy(int id,Utils.ResponseCallback<String> callback){
		API.doPolicy(id, callback);
	}
}
