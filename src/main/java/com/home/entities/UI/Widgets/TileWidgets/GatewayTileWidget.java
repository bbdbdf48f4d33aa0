/*
 * Tile for one gateway that lets the user switch to it or delete it. setWidgetData checks the data
 * type, lets the tile base apply the common fields, and then init wires the buttons. The extend
 * button unbinds the current gateway and binds this one. On success the app restarts at the login
 * screen; on failure it shows an error dialog. The select button asks for confirmation before
 * removing the gateway. Edit mode decides which of the two buttons shows, and both redraw paths
 * rerun init after the base rebuild.
 */
package com.home.entities.UI.Widgets.TileWidgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.home.Utils.Utils;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.GatewayWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.devices.Gateway;
import com.home.services.GatewaysManager;
import com.home.smarthome.LoginActivity;
import com.home.smarthome.R;

public class GatewayTileWidget extends MindoLifeTileWidget  {
	/**
	 * Check-mark drawable put on the special button of the gateway that is currently selected.
	 */
	protected final int SELECTED_GATEWAY_RES_ID = R.drawable.confirm_white;

	public GatewayTileWidget(Context context) {
		super(context);
	}

	public GatewayTileWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GatewayTileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
		if(!(widgetData instanceof GatewayWidgetData))
		{
			throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be GatewayWidgetData");
		}

		super.setWidgetData(widgetData);

		// init casts this.widgetData to GatewayWidgetData, so it runs only after the type check
		// and the base call.
		init();
	}

	private void init() {
		// Captured as a final local, so the listeners created below use the data that was current
		// when init ran.
		final GatewayWidgetData widgetData = (GatewayWidgetData) this.widgetData;

		setWidgetNameTextMaxLines(1);

		setExtendButtonOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Unbind current gateway and bind the selected one.
				GatewaysManager Manager = GatewaysManager.getInstance();
				// The unbind outcome is not checked: both onSuccess and onFailure go on to bind
				// this tile's gateway, so the switch is attempted even if unbinding failed.
				Manager.unbindGateway(new Utils.ResponseCallback<String>() {
					@Override
					public void onSuccess(String v) {
							bindGateway(widgetData.getGateway());
					}

					@Override
					public void onFailure(String e) {
						bindGateway(widgetData.getGateway());
					}
				});
			}
		});

		setSelectButtonOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setMessaege();
			}
		});

		// The selected gateway gets a disabled special button showing the check mark, so it marks
		// the choice without acting as a control.
		if(widgetData.isSelected()){
			setSpecialButton(SELECTED_GATEWAY_RES_ID);
			setSpecialButtonVisibility(View.VISIBLE);
			setSpecialButtonEnabled(false);
		}


		// Reapplied last so that button visibility matches the current editMode after the
		// listeners are installed.
		setEditMode(editMode);

	}

	/**
	 * The gateway must be made current before bindGateway is called, because the bind request
	 * takes no gateway argument and works on the current one.
	 */
	private void bindGateway(final Gateway gateway) {
		// Binds the selected gateway.
		GatewaysManager.getInstance().setCurrentGateway(gateway);
		GatewaysManager.getInstance().bindGateway(new Utils.ResponseCallback<String>() {

			@Override
			public void onSuccess(String v) {
				// Restart from the login screen with the new gateway.
				Intent intent = new Intent(context,LoginActivity.class);
				// When the context is an Activity, it is finished before the login screen starts,
				// so it does not stay behind the new screen.
				if(context instanceof Activity) ((Activity)context).finish();
				context.startActivity(intent);
			}

			@Override
			public void onFailure(String e) {
				// The request reports no text of its own, so the dialog shows the general error.
				post(new Runnable() {
					@Override
					public void run() {
						// Posted through the view so the dialog is built on the UI thread,
						// whichever thread delivers the failure.
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(StringHolder.getInstance().getString("error_0"));
						builder.setPositiveButton(android.R.string.ok, null);
						builder.setIcon(R.drawable.yellow_warning);
						builder.show();
					}
				});
			}

		});
	}

	/**
	 * Confirmation dialog for deleting the gateway. Only Yes has an action, which removes the
	 * gateway by this tile's data id; closing the dialog any other way does nothing.
	 */
	public void setMessaege() {
		final GatewayWidgetData widgetData = (GatewayWidgetData) this.widgetData;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(StringHolder.getInstance().getString("delete_gateway"));
		builder.setMessage(StringHolder.getInstance().getString("are_you_sure"));
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				GatewaysManager.getInstance().removeGateway(widgetData.getId(),
						context, new Utils.ResponseCallback() {
							@Override
							public void onSuccess(Object v) {
							}

							@Override
							public void onFailure(Object e) {
							}
						});
			}
		});
		builder.setIcon(R.drawable.yellow_warning);
		builder.show();
	}

	@Override
	public void setEditMode(boolean isInEditMode) {
		// In edit mode only the select (delete) button shows; otherwise only the extend (switch)
		// button shows.
		super.setEditMode(isInEditMode);
		setSelectButtonVisibility(isInEditMode);
		setExtendButtonVisibility(!isInEditMode);
	}

	@Override
	public void invalidateView() {
		super.invalidateView();
	}

	@Override
	public void redraw() throws MindoLifeWidget.WidgetParameterException {
		// init runs after the base redraw so the listeners and the selected mark are set up for
		// the redrawn tile.
		super.redraw();
		init();
	}

	@Override
	public void redrawFromNew(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
		super.redrawFromNew(widgetData);
		init();
	}

}
