// Stand-in for the outside library com.cyberlink.clgpuimage (GPU camera renderer): the live makeup filter the camera panels hand back once an effect is applied. Without a GPU renderer it draws nothing.
package com.cyberlink.clgpuimage;

public class CLMakeupLiveFilter {
}
