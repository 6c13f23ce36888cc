package com.ixmerio.app.view;

/**
 * 菜单对话框。VehicleCheckDetail only declares a field of this type and never builds one.
 */
public class MenuDialog {
}
