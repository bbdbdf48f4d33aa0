/*
 * Lists the users held by UsersManager as tiles, lets an administrator open the add-user screen,
 * lets the user pick users to delete, and saves drag reordering. The activity is the delegate of
 * TileGridRecycleViewWrapper: getDataSet wraps each user in a UserWidgetData and orders the list
 * with WidgetDataArranger under arrangementTag, and onDragFinished records moves with
 * ArrangementManager under the same tag. The trash icon enters edit mode and shows the ok/cancel
 * toolbar, onBind connects tile toggles to usersWidgetDataToRemove, ok deletes them and re-fetches
 * the users, and cancel drops the selection. At start a LoadToast runs while the login check and
 * then the user fetch complete, and the grid is filled only when both succeed.
 */
package com.home.smarthome;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.home.Utils.Utils;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.TileGridRecycleViewWrapper;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.TileWidgets.MindoLifeTileWidget;
import com.home.entities.UI.Widgets.WidgetData.UserWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.UUIC.Arrangement.Arrangers.WidgetDataArranger;
import com.home.entities.UUIC.ItemType;
import com.home.entities.Users.User;
import com.home.services.ArrangementManager;
import com.home.services.PermissionVerifyer;
import com.home.services.UsersManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.steamcrafted.loadtoast.LoadToast;

public class ManageUsersActivity extends MindolifeActivity implements MindoLifeWidgetAdapter.WidgetAdapterDelegate {
    private ImageView add;
    private TileGridRecycleViewWrapper recycler;
    private ImageView trash;
    /**
     * When true, tiles show select toggles and dragging is refused; the trash, ok and cancel
     * handlers keep it in step with the toolbar's visibility.
     */
    private boolean editMode;
    private Button ok;
    private Button cancel;
    private LinearLayout toolBar;
    /**
     * Users checked for deletion; it is cleared after ok finishes and on cancel.
     */
    private ArrayList<UserWidgetData> usersWidgetDataToRemove;
    /**
     * Progress toast shared by the first load and the delete flow, ending in hide, success or
     * error.
     */
    private LoadToast toast;
    /**
     * The same tag is read in getDataSet and written in onDragFinished, so a saved move applies to
     * the next build of the list.
     */
    private String arrangementTag = "Users";
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_users);
        Configuration config = getResources().getConfiguration();
        this.toast = new LoadToast(this, config.getLayoutDirection());
        this.editMode = false;
        usersWidgetDataToRemove = new ArrayList<>();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        context=this;

        trash = (ImageView) findViewById(R.id.trash);
        toolBar = (LinearLayout) findViewById(R.id.toolbar);
        ok = (Button) findViewById(R.id.ok_btn);
        cancel = (Button) findViewById(R.id.cancel_btn);

        add = (ImageView) findViewById(R.id.add);

        // The add icon is only made visible here, for an administrator; otherwise it keeps its
        // visibility from the layout.
        if (PermissionVerifyer.getInstance().verifyAdministrator()) add.setVisibility(View.VISIBLE);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManageUsersActivity.this, AddNewUserActivity.class);
                // finish() closes this screen, so it is not left in the back stack behind
                // AddNewUserActivity.
                finish();
                startActivity(intent);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toast.show();
                // One count per selected user; with nothing selected the latch starts open and the
                // follow-up runs right away.
                final CountDownLatch latch = new CountDownLatch(usersWidgetDataToRemove.size());
                for (final UserWidgetData userWidgetData : usersWidgetDataToRemove) {
                    // Success and failure both count down, so a failed delete never holds up the
                    // follow-up.
                    userWidgetData.delete(new Utils.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            latch.countDown();
                        }

                        @Override
                        public void onFailure(String response) {
                            latch.countDown();
                        }
                    });

                }
                Utils.runOnUiThreadAfter(latch, ManageUsersActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Edit mode is dropped and the selection cleared before the fetch, so the
                        // rebuild after it shows normal tiles.
                        editMode = false;
                        usersWidgetDataToRemove.clear();
                        // The success or error toast reflects this user fetch, not the results of
                        // the individual deletes.
                        UsersManager.getInstance().getUsers(new Utils.ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String message) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toolBar.setVisibility(View.GONE);
                                        trash.setVisibility(View.VISIBLE);
                                        recycler.updateDataSet();
                                        toast.success();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String message) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toolBar.setVisibility(View.GONE);
                                        trash.setVisibility(View.VISIBLE);
                                        recycler.updateDataSet();
                                        toast.error();
                                    }
                                });

                            }
                        });
                    }
                });
            }
        });



        // Created before the load starts, because the load callbacks call updateDataSet on it.
        recycler = new TileGridRecycleViewWrapper(this, (RecyclerView) findViewById(R.id.manage_users_recycler_view), this);
        toast.show();
        // Users are fetched only after the login check succeeds; a failure at either step shows
        // the error toast plus the server message, and the grid stays empty.
        UsersManager.getInstance().isLoggedInUser(new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                UsersManager.getInstance().getUsers(new Utils.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {

                        // UI changes are posted to the main thread, whichever thread delivers the
                        // response.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recycler.updateDataSet();
                                toast.hideToast();

                            }
                        });

                    }

                    @Override
                    public void onFailure(final String errMessage) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast.error();
                                Toast.makeText(context, errMessage, Toast.LENGTH_LONG).show();
                            }
                        });


                    }
                });

            }

            @Override
            public void onFailure(final String errMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast.error();
                        Toast.makeText(context, errMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters edit mode and rebinds every tile so that onBind attaches the select
                // toggles.
                editMode = true;
                toolBar.setVisibility(View.VISIBLE);
                trash.setVisibility(View.GONE);
                recycler.updateDataSet();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves edit mode and discards every pick without deleting anything.
                editMode = false;
                usersWidgetDataToRemove.clear();
                toolBar.setVisibility(View.GONE);
                trash.setVisibility(View.VISIBLE);
                recycler.updateDataSet();
            }
        });

    }

    @Override
    public View getContainerForWidget(MindoLifeWidget widget) {
        return null;
    }

    @Override
    public boolean canStartDragging() {
        // Tiles cannot be dragged while users are being selected.
        return !editMode;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBind(MindoLifeWidget mindoLifeWidget, WidgetData widgetData, MindoLifeWidget.WidgetState widgetState) {
        // Only user data is bound; onBind sets edit mode on every bind so a rebuild shows or hides
        // the toggles.
        if (widgetData instanceof UserWidgetData) {
            try {
                mindoLifeWidget.setWidgetData(widgetData, widgetState);
                mindoLifeWidget.setEditMode(editMode);
                if (editMode) {
                    ((MindoLifeTileWidget) mindoLifeWidget).setSelectButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>() {
                        @Override
                        public void onTriggered(WidgetData widgetData, Boolean isChecked) {
                            if (widgetData instanceof UserWidgetData) {
                                if (isChecked) usersWidgetDataToRemove.add((UserWidgetData) widgetData);
                                else if (usersWidgetDataToRemove.contains(widgetData))
                                    usersWidgetDataToRemove.remove(widgetData);
                            }
                        }
                    });
                }

            } catch (MindoLifeWidget.WidgetParameterException e) {
                // A widget that rejects its data is logged and left unbound.
                e.printStackTrace();

            }
        }
    }

    @Override
    public List<WidgetData> getDataSet() {
        List<WidgetData> dataSet = new ArrayList<>();
        // One tile entry per user, in the order getUsersArray gives.
        for (User user : UsersManager.getInstance().getUsersArray()) {
            dataSet.add(new UserWidgetData(user));
        }

        WidgetDataArranger arranger = new WidgetDataArranger();
        // The list returned is the one handed to ArrangeDataSet, and every item is reported as
        // ItemType.User for the arrangement under arrangementTag.
        arranger.ArrangeDataSet(arrangementTag, dataSet, new Utils.AnswerCallback<WidgetData, ItemType>() {
            @Override
            public ItemType getAnswer(WidgetData widgetData) {
                return ItemType.User;
            }
        });
        return dataSet;

    }

    @Override
    public int getWidgetClassIndex(WidgetData widgetData) {
        try {
            // Any data with no matching tile widget class gets -1.
            return WidgetIndexDictionary.getId(WidgetClassFactory.create(widgetData, WidgetClassFactory.WidgetType.TILE));
        } catch (WidgetClassFactory.NoSuchWidgetException e) {
            return -1;
        }
    }

    @Override
    public void onConstructionError(Exception e) {
        Log.i("ManageUsersActivity", "onConstructionError");
        e.printStackTrace();
    }

    @Override
    public void onDragStarted() {
        // The trash and add icons are disabled while a tile is dragged, and onDragFinished enables
        // them again.
        trash.setEnabled(false);
        add.setEnabled(false);
    }

    @Override
    public void onDragFinished(int startPosition, int finishPosition, boolean changed) {
        trash.setEnabled(true);
        add.setEnabled(true);
        // A move is saved only when the drop changed the order; for example, dragging from 0 to 2
        // calls changeArrangement("Users", 0, 2).
        if (changed)
            ArrangementManager.getInstance().changeArrangement(arrangementTag, startPosition, finishPosition);

    }


}
