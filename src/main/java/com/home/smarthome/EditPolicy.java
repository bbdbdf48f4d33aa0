/*
 * Lets the user edit a single policy taken from PolicyHolder, showing either its actions or its
 * conditions as a list of widgets; on-demand policies only get the actions view. The inActionsMode
 * flag decides which half is listed and which picker activity addDevice opens. Picks come back
 * through shared holders (MapHolder, ConditionsHolder, booleanHolder), which onResume merges into
 * the policy before rebuilding the list. Edits set hasChanges, and savePolicy only sends the
 * policy while that flag is set, adding it to favorites afterwards if requested. onBackPressed
 * saves pending changes first, and onDestroy writes the policy back to PolicyHolder.
 */
package com.home.smarthome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.home.Factories.PolicyFactory;
import com.home.Factories.PolicyWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.Utils.enums.DeviceType;
import com.home.Utils.enums.PolicyType;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.Policy.policies.OnDemandPolicy;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.Policy.policies.RegularPolicy;
import com.home.entities.Policy.policyActions.WidgetData.NotificationActionWidgetData;
import com.home.entities.Policy.policyConditions.PolicyCondition;
import com.home.entities.Policy.policyConditions.TimeCondition;
import com.home.entities.Policy.policyConditions.WidgetData.TimeConditionWidgetData;
import com.home.entities.UI.Factories.OldWidgetsFactory;
import com.home.entities.UI.OldListView.BaseListView;
import com.home.entities.UI.OldListView.OldWidgets.NotificationActionWidget;
import com.home.entities.UI.OldListView.OldWidgets.TimeConditionWidget;
import com.home.entities.UI.OldListView.OldWidgets.Widget;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.PolicyWidgetData;
import com.home.entities.holders.ConditionsHolder;
import com.home.entities.holders.DictionaryHolder;
import com.home.entities.holders.MapHolder;
import com.home.entities.holders.PolicyHolder;
import com.home.entities.holders.StringHolder;
import com.home.entities.holders.booleanHolder;
import com.home.entities.interfaces.JobCallback;
import com.home.services.FavoritesManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditPolicy extends MindolifeActivity {
	
    /**
     * Set in onCreate so other classes can reach the current screen through getInstance; each new
     * instance overwrites it.
     */
    protected static EditPolicy instance;
	/**
	 * Set by edits (add, rename, save menu, new time condition); savePolicy refuses to save while
	 * it is false and clears it after a successful save.
	 */
	private boolean hasChanges = false;
    
    private BaseListView _listView;
    /**
     * True lists policy actions, false lists conditions; onCreate forces it to true for on-demand
     * policies.
     */
    private boolean inActionsMode = false;
    
    private Button condition_button;
    private Button action_button;
    private TextView tv;
    
    private Policy policy;
    private LoadToast toast;
    
    /**
     * True from the start of savePolicy until a failure resets it; onBackPressed checks it so a
     * policy being saved is not saved again.
     */
    private Boolean isSaved = false;
    
    private ActionBar bar;
    
    /**
     * Favorite choice made while the policy has no id yet (-1); savePolicy acts on it after the
     * first successful save.
     */
    private boolean addToFavorites = false;

    /**
     * Tracks whether the policy has a notification action; while true, the actions list shows a
     * notification widget at the top.
     */
    private boolean hasNotificationAction = false;

    /**
     * Tracks whether the policy has a time condition; while true, the conditions list shows a time
     * widget at the top.
     */
    private boolean hasTimeCondition = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_policy);
        
        instance = this;
        Configuration config = getResources().getConfiguration();
        toast = new LoadToast(this,config.getLayoutDirection());
        policy = PolicyHolder.getInstance().retrieve();
        // If the holder gave no usable policy, these calls throw, the screen closes and
        // DevicesActivity opens instead; the return skips the setup below, which would use the
        // policy.
        try{
	        hasNotificationAction = policy.hasNotificationAction();
	        hasTimeCondition = policy.hasTimeCondition();
        }catch (Exception ex){
        	Intent intent = new Intent(this,DevicesActivity.class);
        	finish();
        	startActivity(intent);
        	Log.i("EditPolicy","Policy is null");
        	return;
        }
        
        bar =  getSupportActionBar();     
        bar.setBackgroundDrawable(new ColorDrawable(Color.rgb(0,150,136)));
        bar.setIcon(android.R.color.transparent);
        bar.setTitle(policy.getName());
		_listView = new BaseListView ((AbsListView) findViewById(R.id.ld_policy_actions),this);
		_listView.getListView().setEmptyView(findViewById(R.id.empty_list_view));

		// On-demand policies hide the view with id zbbi and stay in actions mode, so the tab
		// buttons are never looked up or wired.
		if (policy.getType() == PolicyType.OnDemand) {
			inActionsMode = true;
			findViewById(R.id.zbbi).setVisibility(View.GONE);
			toast.setProgressColor( getResources().getColor(R.color._on_demand));

		} else {
			// Regular policies open on the conditions tab, styled here as the selected tab.
			condition_button = (Button) findViewById(R.id._conditions_);
			action_button = (Button) findViewById(R.id._actions_);
			
			condition_button.setBackgroundResource(R.drawable.selected_tab);
			action_button.setBackgroundResource(R.drawable.tab);
			
			action_button.setTextColor(Color.argb(150,0,0,0));
			condition_button.setTextColor(Color.WHITE);
			
			action_button.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					action_button_click();
				}
			});
			
			condition_button.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					condition_button_click();
				}
			});

			toast.setProgressColor( getResources().getColor(R.color.rule_color));
		}
		
		updateListData();
    }
    
    /**
     * Removes the entry that matches ld (same id and same sub id of its state partition) from the
     * listed half of the policy, then rebuilds the list. Optional flags: params[0] true removes
     * the time condition instead, and params[1] true removes the notification action instead;
     * missing flags count as false. Example: updatePolicyUi(ld, false, true) in actions mode skips
     * the device search, deletes the notification action and leaves the device actions as they
     * are.
     */
    public void updatePolicyUi(LogicalDevice ld, boolean ... params) {

        ArrayList<Widget> widgets = new ArrayList<>();

        boolean removeTimeConditionWidget = false;
        boolean removeNotificationActionWidget = false;

        if (params.length > 0) {
            removeTimeConditionWidget = params[0];
            removeNotificationActionWidget = (params.length > 1) ? params[1] : false;
        }

        if (inActionsMode) {
            ArrayList<LogicalDevice> actions = policy.getLDPolicyActions();
            if (!removeNotificationActionWidget) {
                for (LogicalDevice action : actions) {
                    // Both id and sub id must match, so entries of one device with different sub
                    // ids are kept apart.
                    if (action.getId() == ld.getId()
                            && action.getStatePartition().getSubId() == ld.getStatePartition().getSubId()) {
                        // The entry leaves the local list as well as the policy, so the widgets
                        // built next omit it; the break exits right after the removal, so the
                        // for-each iterator is not advanced over the changed list.
                        actions.remove(action);
                        policy.removeAction(action.getId(), action.getStatePartition().getSubId());
                        policy.removeUseDevice(action.getId(), action.getStatePartition().getSubId());
                        break;
                    }
                }
            }
            widgets = OldWidgetsFactory.CreateLDPolicyActionWidgets(actions, this);
            if (removeNotificationActionWidget) {
                policy.deleteNotificationAction();
                hasNotificationAction = false;
            } else {
                if (this.hasNotificationAction) {
                    // Inserted at index 0 so the notification widget sits above the device
                    // widgets.
                    widgets.add(0, new NotificationActionWidget(new NotificationActionWidgetData(policy.getNotificationAction()), this));
                }
            }

        } else {
            // This first build is only kept in the time-condition branch, where the device widgets
            // are shown unchanged.
            widgets = OldWidgetsFactory.CreateChangeStatePolicyConditionsWidgets(policy.getChangeStatePolicyConditions(),
                    this);
            if (!removeTimeConditionWidget) {
                ArrayList<LogicalDevice> conditions = policy.getChangeStatePolicyConditions();
                for (LogicalDevice condition : conditions) {
                    if (condition.getId() == ld.getId()
                            && condition.getStatePartition().getSubId() == ld.getStatePartition().getSubId()) {
                        // Here the first argument is always false, because this branch runs only
                        // when the time condition is not being removed.
                        policy.removeCondition(removeTimeConditionWidget, condition.getStatePartition().getSubId(), condition.getId());
                        break;
                    }
                }
                // Built again after the removal so the removed condition's widget is gone.
                widgets = OldWidgetsFactory.CreateChangeStatePolicyConditionsWidgets(policy.getChangeStatePolicyConditions(),
                        this);

                // Only the first time condition found gets a widget, placed at the top.
                for (PolicyCondition condition : policy.getConditions()) {
                    if (condition.getType() == PolicyCondition.ConditionType.time) {
                        widgets.add(0, new TimeConditionWidget(new TimeConditionWidgetData((TimeCondition) condition), this));
                        break;
                    }
                }
            } else {
                policy.removeCondition(removeTimeConditionWidget, -1);
                this.hasTimeCondition = false;
            }
        }

        _listView.updateUI(widgets);
    }
    
    /**
     * Rebuilds the list from the policy without changing it. It lists actions or conditions
     * according to inActionsMode, putting the notification or time widget first when the matching
     * flag is set. If building the action widgets throws, the error is printed and the list holds
     * at most the notification widget.
     */
    public void updateListData(){
    	ArrayList<Widget> actionListWids = new ArrayList<>();
		if (inActionsMode) {
			
            try {
            	actionListWids = OldWidgetsFactory.CreateLDPolicyActionWidgets(policy.getLDPolicyActions(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }

			if (this.hasNotificationAction) {
                actionListWids.add(0, new NotificationActionWidget(
                        new NotificationActionWidgetData(policy.getNotificationAction()), this));
            }
		} else {
            actionListWids = OldWidgetsFactory.CreateChangeStatePolicyConditionsWidgets(policy.getChangeStatePolicyConditions(),
                    this);
            if (this.hasTimeCondition) {
                actionListWids.add(0, new TimeConditionWidget(new TimeConditionWidgetData(policy.getTimeCondition()), this));
            }
        }

        _listView.updateUI(actionListWids);
        
    }
    
    /**
     * Switches to the actions tab. The button_shape backgrounds are replaced by the tab drawables
     * set below, so those are the ones that stay.
     */
    public void action_button_click(){
    	
    	condition_button.setBackgroundResource(R.drawable.button_shape);
    	condition_button.setTextColor(Color.argb(150,0,0,0));
    	
    	action_button.setBackgroundResource(R.drawable.selected_button_shape);
    	action_button.setTextColor(Color.WHITE);
    	
		condition_button.setBackgroundResource(R.drawable.tab);
		action_button.setBackgroundResource(R.drawable.selected_tab); 
    	
    	inActionsMode = true;
    	updateListData();
    	
    }
    
    public void setHasChanges(boolean hasChanges){
    	this.hasChanges = hasChanges;
    }
    
    /**
     * Switches to the conditions tab; as in action_button_click, the tab drawables set last decide
     * the look.
     */
    public void condition_button_click(){
    	
    	condition_button.setBackgroundResource(R.drawable.selected_button_shape);
    	action_button.setBackgroundResource(R.drawable.button_shape);

    	condition_button.setTextColor(Color.WHITE);
    	action_button.setTextColor(Color.argb(150,0,0,0));
    	

		condition_button.setBackgroundResource(R.drawable.selected_tab); 
		action_button.setBackgroundResource(R.drawable.tab);
    	
    	inActionsMode = false;
    	updateListData();
    	
    }
    
    /**
     * Returns the most recently created screen, or null before any onCreate has run.
     */
    public static EditPolicy getInstance(){
    	return instance;		
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.edit_object_menu, menu);
    	// pData is built the same way for both policy kinds and stays null for any other kind.
    	PolicyWidgetData pData = null;
    	if(policy instanceof RegularPolicy){
    		pData = PolicyWidgetDataFactory.Create(policy);
    	}else if(policy instanceof OnDemandPolicy){
    		pData = PolicyWidgetDataFactory.Create(policy);
    	}    	
    	final Menu _m = menu;
    	if(FavoritesManager.getInstance().isPolicyFavorite(pData)){
    		// Shows the filled favorites icon when the policy is already a favorite.
    		runOnUiThread(new Runnable() {   			
    			@Override
    			public void run() {
    				_m.findItem(R.id.favorite).setIcon(R.drawable.favorites_icon_selected);		
    			}
    		});
    	}

    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	
    	// Each handled branch counts the latch down before the await at the end, so for save,
    	// rename and add the await returns at once; the favorite branch returns false before
    	// reaching it.
    	final CountDownLatch latch = new CountDownLatch(1);
	    
	    switch (item.getItemId()) {
		    case R.id.save:
		    	// Forces hasChanges so savePolicy goes ahead even without edits; the callback
		    	// ignores the outcome.
		    	setHasChanges(true);
		    	savePolicy(new Utils.ResponseCallback<Boolean>() {
					
					@Override
					public void onSuccess(Boolean response) {
						
					}
					
					@Override
					public void onFailure(Boolean response) {
						
					}
				});
		    	latch.countDown();
		    	break;
		    case R.id.favorite:		    	
		    	toast.show();	
		    	PolicyWidgetData pData = null;
		    	if(policy instanceof RegularPolicy){
		    		pData = PolicyWidgetDataFactory.Create(policy);
		    	}else if(policy instanceof OnDemandPolicy){
		    		pData = PolicyWidgetDataFactory.Create(policy);
		    	}
		    	// An id of -1 is the same test savePolicy uses for a policy not yet saved.
		    	if(pData.getId()!=-1){
		    		if(FavoritesManager.getInstance().isPolicyFavorite(pData)){
		    			// The server-side toggle changes the icon only after success, on the UI
		    			// thread; failure shows the error toast and keeps the icon.
		    			FavoritesManager.getInstance().removeFavoritePolicy(pData, new Utils.ResponseCallback<String>() {			
		    				@Override
		    				public void onSuccess(String response) {
		    					runOnUiThread(new Runnable() {			
		    						@Override
		    						public void run() {
		    							item.setIcon(R.drawable.favorites_icon);
                                        toast.success();
		    						}
		    					});
		    					latch.countDown();
		    				}					
		    				@Override
		    				public void onFailure(String response) {
		    					latch.countDown();
                                toast.error();
		    				}
		    			});	
		    		}else{
		    			FavoritesManager.getInstance().addFavoritePolicy(pData, new Utils.ResponseCallback<String>() {			
		    				@Override
		    				public void onSuccess(String response) {
		    					runOnUiThread(new Runnable() {			
		    						@Override
		    						public void run() {
		    							item.setIcon(R.drawable.favorites_icon_selected);
                                        toast.success();
		    						}
		    					});
		    					latch.countDown();
		    				}					
		    				@Override
		    				public void onFailure(String response) {
		    					latch.countDown();
                                toast.error();
		    				}
		    			});
		    		}
		    	}else{
		    		// With no id yet, only the local flag flips and the icon follows it;
		    		// savePolicy adds the favorite after the first save.
		    		addToFavorites = !addToFavorites;
		    		runOnUiThread(new Runnable() {			
						@Override
						public void run() {
							if(addToFavorites){
								item.setIcon(R.drawable.favorites_icon_selected);
							}else{
								item.setIcon(R.drawable.favorites_icon);
							}
						}
					});
		    		latch.countDown();
	    			toast.hideToast();
		    	}
		    	return false;
		    case R.id.editName:
		    	setNameBox();
		    	latch.countDown();
		      break;
		    case R.id.add:
		    	addDevice();
		    	latch.countDown();
		    	break;
		    default:
		      return false;
	    }
    	try {
			latch.await();
		} catch (InterruptedException e) {
		}
     	return true;
    }
    
    /**
     * Saves the policy and reports to callback. With no changes it reports failure and shows an
     * error without saving. Otherwise it refreshes favorites if the policy is one, saves, and on
     * success clears hasChanges and closes the screen if the policy was new. If addToFavorites is
     * set, it rebuilds the policy from the saved response and adds it to favorites. Example: a new
     * starred policy (id -1) closes after saving, then is added to favorites, and success is
     * reported even if that add fails.
     */
    public void savePolicy(final Utils.ResponseCallback<Boolean> callback) {
        isSaved = true;
        toast.show();
        if (!hasChanges) {
        	isSaved = false;
	        callback.onFailure(true);
	        toast.error();
	        return;
        }
        if (FavoritesManager.getInstance().isPolicyFavorite(policy)) {
	        FavoritesManager.getInstance().notifyFavoriteItemChanged();
        }
        // For a new policy, clears the time-condition flag and resets the shared boolean holder to
        // false.
        if(policy.getId()==-1){
        	this.hasTimeCondition = false;
        	booleanHolder.getInstance().save(false);
        }
        // Taken before the save call, so the success handler sees the state from before saving.
        final boolean isNew = policy.getId()==-1;
        toast.show();
		policy.save(new Utils.ResponseCallback<String>() {
			@Override
			public void onSuccess(String response) {
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						toast.success();
						// Changes count as saved only once the save succeeds; a new policy closes
						// the screen here.
						hasChanges = false;
						if(isNew)
							EditPolicy.super.onBackPressed();
                        if (addToFavorites) {
                        	toast.show();
                        	try {
								// Expects StringHolder to hold JSON with a "policy" array whose
								// first object is the saved policy; any parse error shows the
								// error toast and returns without calling callback.
								String msg = StringHolder.getInstance().retrieve();	
								JSONObject result = new JSONObject(msg);
								JSONArray array = result.getJSONArray("policy");
								JSONObject obj = array.getJSONObject(0);
								policy = PolicyFactory.Create(obj);
							} catch (Exception e) {
								toast.error();
								return;
							}
                            PolicyWidgetData pData = null;
                            if (policy instanceof RegularPolicy) {
                                pData = PolicyWidgetDataFactory.Create(policy);
                            } else if (policy instanceof OnDemandPolicy) {
                                pData = PolicyWidgetDataFactory.Create(policy);
                            }
                            FavoritesManager.getInstance().addFavoritePolicy(pData, new Utils.ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                	runOnUiThread(new Runnable() {			
										@Override
										public void run() {
											toast.success();
			                                callback.onSuccess(true);
			                                Log.i("EditPolicy", "Added new policy to favorites");
										}
									});
                                	
                                }

                                @Override
                                public void onFailure(String result) {
                                	toast.error();
                                	// Failing to add the favorite still reports the save itself as
                                	// successful.
                                	callback.onSuccess(true);
                                    Log.i("EditPolicy", "Couldn't add new policy to favorites");
                                }
                            });
                        }else{
                        	 callback.onSuccess(true);
                        }
						
					}
				});
			}
			@Override
			public void onFailure(final String result) {
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						toast.error();
						// Clearing isSaved lets a later back press try to save again.
						isSaved = false;
						Toast.makeText(EditPolicy.this, result, Toast.LENGTH_SHORT).show();
						callback.onFailure(true);
					}
				});
			}
		}, new JobCallback() {			
			@Override
			public void doJob(boolean isSuccessful) {
			}
		});
    }
    
    public Policy getPolicy() {
        return policy;
    }
    
    /**
     * Marks changes and hands the picker screen what it needs through holders: the used actions in
     * MapHolder, or the used devices in DictionaryHolder, plus the notification or time flag in
     * booleanHolder. Marking the holder unread comes before saving to it, and onResume marks it
     * read again when the picker returns.
     */
    public void addDevice(){
    	hasChanges = true;

    	if(inActionsMode){   		
    		MapHolder.getInstance().markAsUnread();  			
    		MapHolder.getInstance().save(policy.getUsedDevicesAction());
            booleanHolder.getInstance().save(this.hasNotificationAction);
    		startActivity(new Intent(this, AddLogicalDevicesToPolicyActionActivity.class));
    	}else{
    		booleanHolder.getInstance().save(this.hasTimeCondition);
    		DictionaryHolder.getInstance().markAsUnread();
    		DictionaryHolder.getInstance().save(policy.getUsedDevices());    		
    		startActivity(new Intent(this, AddLogicalDevicesToPolicyConditionActivity.class));
    	}
    }
    
    /**
     * Asks for a new name in a dialog prefilled with the current one. OK sets the name, marks
     * changes, sets the policy status to true and updates the action bar title; cancel only closes
     * the dialog.
     */
    public void setNameBox() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(com.home.entities.UI.Utils.StringHolder.getInstance().getString("edit_name"));
    	final EditText input = new EditText(this);
    	input.setText(policy.getName());
    	input.setSelection(input.getText().length());
    	builder.setView(input);   	
    	builder.setIcon(android.R.drawable.ic_menu_edit);
    	// Set up the buttons
    	builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { 
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
		    	setHasChanges(true);
		    	String newScahduleName = input.getText().toString();
		        policy.setName(newScahduleName);
		        policy.setStatus(true);
		        if(bar!=null)
		        	bar.setTitle(policy.getName());
    	    }
    	});
    	builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        dialog.cancel();
    	    }
    	});

    	builder.show();
    }

    /**
     * Merges what the picker screens left in the holders, then rebuilds the list; it runs on every
     * resume, including the first one after onCreate.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	if (inActionsMode){
    		
    		Map<String , Integer[]> map = MapHolder.getInstance().retrieve();
    		MapHolder.getInstance().markAsRead();
    		if(map!=null){
            	// Each key is split on dots and the part before the first dot is the device id;
            	// for example key "12.3" adds an action for device 12 with that key's value array.
            	for(String key : map.keySet()){
            		Integer[] value2 = map.get(key);
            		String[] parts = key.split("\\.");
            		policy.addAction(Integer.parseInt(parts[0]), value2, -1);
            	}
            }

            // The shared flag is read and reset to false at once, so it applies only once; a
            // notification action is added only if the policy has none yet.
            Boolean hasNotificationAction = booleanHolder.getInstance().retrieve();
            booleanHolder.getInstance().save(false);
            if (!this.hasNotificationAction && hasNotificationAction != null && hasNotificationAction.equals(true)) {
                this.hasNotificationAction = true;
                policy.addNotificationAction();
            }

    	} else {
    		// Each key of the conditions array is a device id, paired with the device type stored
    		// under the same key; nothing is added unless both arrays are present.
    		SparseArray<Integer[]> conditions = ConditionsHolder.getInstance().retrieveConditions();
    		SparseArray<DeviceType> types = ConditionsHolder.getInstance().retrieveTypes();
    		DictionaryHolder.getInstance().markAsRead();
    		if(conditions!=null && types!=null){
    			for(int i = 0;i<conditions.size();i++){
    				int conditionId = conditions.keyAt(i);
    				Integer[] values = conditions.get(conditionId);
    				DeviceType type = types.get(conditionId);
    				policy.addCondition(conditionId, type, values);
    			}
    		}

            Boolean hasTimeCondition = booleanHolder.getInstance().retrieve();
            booleanHolder.getInstance().save(false);
            if (!this.hasTimeCondition && hasTimeCondition != null && hasTimeCondition.equals(true)) {
                this.hasTimeCondition = true;
                // The new time condition starts with an empty set and empty strings, and, unlike
                // the notification branch, it marks the policy as changed.
                policy.addTimeCondition(new HashSet<>(7), "", "", "", "", "00");
                hasChanges = true;
            }

    	}
    	updateListData();
    }

    @Override
    public void onDestroy() {
        // Writes the policy back for later screens; after onBackPressed this may be null.
        PolicyHolder.getInstance().save(policy);
        super.onDestroy();
    }
    
    /**
     * Pending unsaved changes are saved first, and on success the screen closes and
     * DevicesActivity opens; on failure the screen stays open. Without changes, or once a save has
     * started, it resets the shared boolean holder, drops the policy and goes back normally.
     */
    @Override
    public void onBackPressed() {
    	if(!isSaved){
	    	if(hasChanges==true){		
				savePolicy(new Utils.ResponseCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean response) {
						booleanHolder.getInstance().save(false);
						policy = null;
						Intent intent = new Intent(EditPolicy.this,DevicesActivity.class);
				    	finish();
				    	startActivity(intent);
					}
					@Override
					public void onFailure(Boolean response) {
						
					}
				});
				return;	    		
	    	}else{
	    		booleanHolder.getInstance().save(false);
	    		policy = null;
	    		super.onBackPressed();
	    	}
    	}else{
    		booleanHolder.getInstance().save(false);
    		policy = null;
			super.onBackPressed();
		}
    }
    
    /**
     * Goes back through the parent handler, skipping the save check in onBackPressed.
     */
    public void goBack(){
    	super.onBackPressed();
    }

}
