// STAND-IN push adapter for parse-server: NOT a real push service (no FCM/APNs can be reached here).
// It sends nothing. Every push parse-server asks it to send is recorded by appending one JSON line
// per target installation to a file: env PUSH_LOG, default server/push-log.jsonl (a relative path is
// resolved against the repo root). Line format:
//   {"time":ISO-8601,"pushStatusId":…,"installationId":…,"objectId":…,"deviceType":…,"deviceToken":…,"data":<body.data>}
// parse-server only hands the adapter installations that have a deviceToken, which a real push
// service would supply; installDeviceTokenStandIn(Parse) registers a beforeSave on _Installation
// that supplies one ("standin-<installationId>") when it is absent. Cloud code must call it.
'use strict';

const fs = require('fs');
const path = require('path');

const REPO_ROOT = path.resolve(__dirname, '..');
const PUSH_LOG = path.resolve(REPO_ROOT, process.env.PUSH_LOG || 'server/push-log.jsonl');

const pushAdapter = {
  getValidPushTypes() {
    return ['android', 'ios'];
  },

  async send(body, installations, pushStatusId) {
    const data = body && body.data;
    const lines = installations.map(inst =>
      JSON.stringify({
        time: new Date().toISOString(),
        pushStatusId,
        installationId: inst.installationId,
        objectId: inst.objectId,
        deviceType: inst.deviceType,
        deviceToken: inst.deviceToken,
        data,
      }) + '\n'
    );
    await fs.promises.mkdir(path.dirname(PUSH_LOG), { recursive: true });
    await fs.promises.appendFile(PUSH_LOG, lines.join(''));
    return installations.map(inst => ({
      transmitted: true,
      device: { deviceType: inst.deviceType, deviceToken: inst.deviceToken },
    }));
  },
};

function standInDeviceToken(installationId) {
  return 'standin-' + installationId;
}

// Give every installation a deviceToken, as a real push service registration would.
function installDeviceTokenStandIn(Parse) {
  Parse.Cloud.beforeSave(Parse.Installation, request => {
    const inst = request.object;
    if (!inst.get('deviceToken') && inst.get('installationId')) {
      inst.set('deviceToken', standInDeviceToken(inst.get('installationId')));
    }
  });
}

module.exports = pushAdapter;
module.exports.installDeviceTokenStandIn = installDeviceTokenStandIn;
