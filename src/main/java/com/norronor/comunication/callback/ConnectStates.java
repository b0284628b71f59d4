/*
 * Names the four stages of a link: start, success, failure, disconnect.
 */
package com.norronor.comunication.callback;

public enum ConnectStates {
    ConnectStart,
    ConnectSuccess,
    ConnectFail,
    ConnectDis
}
