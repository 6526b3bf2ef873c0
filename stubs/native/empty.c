/* Stand-in for the engine's other native libraries (lua, cocosdenshion, cocos2dx, scengine):
 * kdsg only loads them, and nothing here is called. */
