/*
 * Supplies the groups and child rows of an expandable drawer list from two parallel lists.
 * groupTitles gives each group's heading, and the entry at the same index in groupChildren is a
 * list of strings holding that group's child labels. Group and child views are inflated from
 * layouts only when no recycled view is passed in, then filled with the label text, which is also
 * set as the view's tag. Item lookups return null, every id is 0, and hasStableIds reports false.
 */
package com.aldevik.criminalmindsquotes;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DrawerExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    public ArrayList<String> groupTitles;
    /**
     * This empty list is replaced by the constructor argument, and each element must be an
     * ArrayList<String>, or the casts in getChildrenCount and getChildView fail.
     */
    public ArrayList<Object> groupChildren = new ArrayList<>();
    public ArrayList<String> currentChildren;

    public DrawerExpandableAdapter(Context context, ArrayList<String> groupTitles, ArrayList<Object> groupChildren) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.groupChildren = groupChildren;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Stored in a public field, so it holds the children of whichever group was drawn last.
        currentChildren = (ArrayList<String>) groupChildren.get(groupPosition);
        View child = convertView;
        // A recycled view keeps its old text, which is why the label and tag are set below on
        // every call.
        if (child == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            child = inflater.inflate(R.layout.drawer_child, null);
        }

        TextView txtListChild = (TextView) child.findViewById(R.id.lblListItem);
        txtListChild.setText(currentChildren.get(childPosition));
        child.setTag(currentChildren.get(childPosition));
        return child;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose entry is an empty list shows no children, and groupChildren needs at least
        // as many entries as groupTitles has.
        return ((ArrayList<String>) groupChildren.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View group = convertView;
        if (group == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            group = inflater.inflate(R.layout.drawer_parent, null);
        }

        TextView lblListHeader = (TextView) group.findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(groupTitles.get(groupPosition));
        group.setTag(groupTitles.get(groupPosition));
        return group;
    }

    @Override
    public boolean hasStableIds() {
        // False matches the ids above, which are all 0 and could not tell items apart.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
