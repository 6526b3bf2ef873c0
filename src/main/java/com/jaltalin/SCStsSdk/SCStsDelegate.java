/*
 * Callbacks through which SCStatistics reports each init and each submit.
 */
package com.jaltalin.SCStsSdk;

/**
 * 统计结果回调：0 成功，-1 失败
 */
public interface SCStsDelegate {
	public void SCStsInitResult(int res);
	public void SCStsSendResult(int res);
}
