/*
 * Mutable holder for a device's name, model, address and an int level. Values are stored
 * unchecked; level is 0 and the strings are null until set.
 */
package com.meizu.watch.health;

public class DeviceProfile {
	private String name;
	private String model;
	private String address;
	private int level;
	
	public String getName() {
		return name;
	}
	
	public void setLevel(int level){
		this.level = level;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getModel() {
		return model;
	}
	
	public void setModel(String model){
		this.model = model;
	}
	
	public String getAddress(){
		return address;
	}
	
	public void setAddress(String address){
		this.address = address;
	}
	public int getLevel(){
		return level;
	}
}
