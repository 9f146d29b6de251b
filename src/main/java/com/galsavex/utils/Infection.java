/*
 * Carries one parsed record to DatabaseHandler.addData: the trust, group and infection ids plus
 * the first-line, penicillin and duration text. Ids start at 0 and texts at null until their
 * setters run; notes are not carried, so addData never sets them.
 */
package com.galsavex.utils;

public class Infection {

	int trust = 0;
	int infectiongroup = 0;
	int infection = 0;
	String firstline = null;
	String penicillin = null;
	String duration = null;
	

	public int gettrust(){
		return trust;
	}
	
	public void setTrust(int trust){
		this.trust = trust;
	}
	
	public int getinfectiongroup(){
		return infectiongroup;
	}
	
	public void setInfectiongroup(int infectiongroup){
		this.infectiongroup = infectiongroup;
	}
	
	public int getinfection(){
		return infection;
	}
	
	public void setInfection(int infection){
		this.infection =infection;
	}
	
	public String getfirstline(){
		return firstline;
	}
	
	public void setFirstLine(String firstline){
		this.firstline = firstline;
	}
	
	public String getpenicillin(){
		return penicillin;
	}
	
	public void setPenicillin(String penicillin){
		this.penicillin = penicillin;
	}
	
	public String getduration(){
		return duration;
	}
	public void setDuration(String duration){
		this.duration = duration;
	}
	
}
