/*
 * Extends BaseOutput with the list of ApplyRecordInfo records that INuoChe.QueryMoveCarRecord
 * returns.
 */
package com.telvivo.nuoche.access.output;

import com.telvivo.nuoche.access.entities.ApplyRecordInfo;

import java.util.List;

public class QueryMoveCarOutput extends BaseOutput{
	
    /**
     * Package-private, and null until setApi is called.
     */
    List<ApplyRecordInfo> api ;

	public List<ApplyRecordInfo> getApi() {
		return api;
	}

	public void setApi(List<ApplyRecordInfo> api) {
		this.api = api;
	}

	
}
