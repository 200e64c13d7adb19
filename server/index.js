// RapidLove backend: parse-server on PostgreSQL + PostGIS (started by server/start.sh).
'use strict';

// parse-server's logs and the files adapter's "files/" go under the working directory: server/.
process.chdir(__dirname);

const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const pushAdapter = require('../stubs/push-adapter');

// Private cluster created by start.sh; trust auth on 127.0.0.1, so no password.
const DATABASE_URI = 'postgres://rapidlove@127.0.0.1:5433/rapidlove';
const SERVER_URL = 'http://127.0.0.1:1337/parse';

ParseServer.startApp({
  appId: 'rapidlove',
  // Local development key only; not a secret and not for any deployed server.
  masterKey: 'rapidloveMasterKey',
  databaseURI: DATABASE_URI,
  serverURL: SERVER_URL,
  publicServerURL: SERVER_URL,
  mountPath: '/parse',
  port: 1337,
  host: '127.0.0.1',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  filesAdapter: new FSFilesAdapter(),
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  fileUpload: { enableForAuthenticatedUser: true },
  startLiveQueryServer: true,
  liveQuery: { classNames: ['Message'] },
  push: { adapter: pushAdapter },
}).then(async () => {
  // The Discover feed filters posts on "hidden" and "hider" (which a post gets only when hidden)
  // and the profile grids on "image". On PostgreSQL a query naming a column the class lacks finds
  // nothing, so posts gets them now.
  const fields = (await new Parse.Schema('posts').get().catch(() => ({}))).fields;
  const posts = new Parse.Schema('posts');
  if (!fields || !fields.hidden) posts.addString('hidden');
  if (!fields || !fields.hider) posts.addPointer('hider', '_User');
  if (!fields || !fields.image) posts.addFile('image');
  if (!fields) await posts.save();
  else if (!fields.hidden || !fields.hider || !fields.image) await posts.update();
}).catch(err => {
  console.error('parse-server failed to start:', err);
  process.exit(1);
});
