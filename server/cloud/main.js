// Cloud code for the RapidLove backend.
'use strict';

const { installDeviceTokenStandIn } = require('../../stubs/push-adapter');

// Stand-in push service: gives installations a deviceToken so pushes reach the adapter.
installDeviceTokenStandIn(Parse);

// Called by the app after a message or a follow:
// params {instalation: <_Installation objectId>, type, message, senderName, senderId, receiverId}
Parse.Cloud.define('sendPush', async request => {
  const { instalation, type, message, senderName, senderId } = request.params;
  if (!instalation) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'sendPush: missing "instalation"');
  }
  const where = new Parse.Query(Parse.Installation);
  where.equalTo('objectId', instalation);
  await Parse.Push.send(
    { where, data: { title: senderName, message, type, senderId } },
    { useMasterKey: true }
  );
  return 'Push sent';
});
