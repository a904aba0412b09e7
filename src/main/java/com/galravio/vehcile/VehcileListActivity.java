/*
 * Builds a flat checkable list from SouceModel: each team in teamSet's order, followed by its
 * vehicles indented by four spaces, then every vehicle whose team is not loaded. nodes and the
 * adapter rows are appended together, so one list position indexes both. Taps edit
 * soucemodel.selectedVeh directly, so the selection is already stored when the button sets
 * RESULT_OK; the result carries no data.
 */
package com.galravio.vehcile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.galravio.adapter.TreeNode;
import com.galravio.ca50.R;
import com.galravio.model.SouceModel;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.bean.VehcileTeam;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆列表: 各车组后跟其车辆, 点车辆选中/取消, 确定后返回 RESULT_OK。
 */
public class VehcileListActivity extends Activity {
	SouceModel soucemodel;
	ListView lv;
	List<TreeNode> nodes = new ArrayList<TreeNode>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_list);
		setTitle(R.string.main_vehcile);
		soucemodel = (SouceModel) getApplication();
		findViewById(R.id.list_start).setVisibility(View.GONE);
		findViewById(R.id.list_end).setVisibility(View.GONE);
		List<String> rows = new ArrayList<String>();
		for (VehcileTeam team : soucemodel.teamSet.values()) {
			nodes.add(new TreeNode(team));
			rows.add(team.sTeamName);
			// Scans every vehicle for each team, so the work grows with teams times vehicles.
			// Within a team, vehicles keep vehSet's order.
			for (Vehcile v : soucemodel.vehSet.values()) {
				if (v.iTeamID == team.iTeamID) {
					nodes.add(new TreeNode(v));
					rows.add("    " + name(v));
				}
			}
		}
		// 车组未加载的车辆(如车牌登录)放最后
		for (Vehcile v : soucemodel.vehSet.values()) {
			// Picks up vehicles whose iTeamID has no loaded team, so every loaded vehicle appears
			// exactly once; these rows are not indented.
			if (!soucemodel.teamSet.containsKey(v.iTeamID)) {
				nodes.add(new TreeNode(v));
				rows.add(name(v));
			}
		}
		lv = (ListView) findViewById(R.id.list_rows);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, rows));
		for (int i = 0; i < nodes.size(); i++) {
			// Restores the checks from the existing selection by vehicle id, so nodes created
			// elsewhere for the same vehicle still show as checked.
			lv.setItemChecked(i, selected(nodes.get(i)) != null);
		}
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TreeNode node = nodes.get(position);
				TreeNode old = selected(node);
				if (node.isTeam) {
					// Team rows are never selectable. In multiple-choice mode the list has already
					// toggled the check, so it is cleared again.
					lv.setItemChecked(position, false);
				} else if (old != null) {
					// Removes the stored node that selected found, which may be a different object
					// from this row's node.
					soucemodel.selectedVeh.remove(old);
					lv.setItemChecked(position, false);
				} else {
					// Example: tapping the same vehicle row twice first adds it, then finds it and
					// removes it, leaving it unselected.
					soucemodel.addSelectedVeh(node);
					lv.setItemChecked(position, true);
				}
			}
		});
		Button ok = (Button) findViewById(R.id.list_button);
		ok.setText(R.string.queding);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	String name(Vehcile v) {
		// Falls back to the numeric id when the vehicle has no plate.
		return v.name != null ? v.name : String.valueOf(v.id);
	}

	// 已选中的同一车辆(按车辆ID比较), 没有则 null
	TreeNode selected(TreeNode node) {
		// Team nodes always give null. Stored nodes without a vehicle are skipped, and this row's
		// node is assumed to carry one.
		if (!node.isTeam) {
			for (TreeNode n : soucemodel.selectedVeh) {
				if (n.veh != null && n.veh.id == node.veh.id) {
					return n;
				}
			}
		}
		return null;
	}
}
