/*
 * Abstract one-method callback for an OperationInfo, of the type doTargetOperation accepts.
 */
package com.alvelio.doly.dataservice;

import com.alvelio.doly.dataservice.entities.OperationInfo;

public abstract class OperationHandler {
	public abstract void handle(OperationInfo op) throws DataServiceException;
}
