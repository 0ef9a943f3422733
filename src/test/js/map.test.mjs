// Opens the Leaflet page that LeafletMapView loads in headless Chromium, with Leaflet served from
// the npm package (target/js, installed by .ci/run) and a stand-in AndroidBridge recording its calls.
import { test } from 'node:test';
import assert from 'node:assert/strict';
import { createRequire } from 'node:module';
import path from 'node:path';
import { pathToFileURL } from 'node:url';

const root = path.resolve(import.meta.dirname, '../../..');
const modules = path.join(root, 'target/js/node_modules');
const { chromium } = createRequire(modules + '/')('playwright-core');
const page = pathToFileURL(path.join(root, 'src/main/assets/leaflet/map.html')).href + '?lat=-6.175392&lon=106.827153';

async function openMap(serveLeaflet, run) {
  const browser = await chromium.launch({
    executablePath: '/usr/bin/chromium',
    args: ['--no-sandbox', '--disable-gpu', '--disable-quic', '--no-first-run', '--disable-background-networking',
      '--disable-component-update', '--disable-sync'],
  });
  try {
    const tab = await browser.newPage();
    await tab.addInitScript(() => {
      window.bridgeCalls = [];
      window.AndroidBridge = {
        onMapReady: () => window.bridgeCalls.push('ready'),
        onMapError: (message) => window.bridgeCalls.push('error: ' + message),
        openDirections: () => window.bridgeCalls.push('directions'),
      };
    });
    // Leaflet's CDN files come from the npm package; tiles and everything else stay offline.
    await tab.route(/^https?:/, (route) => {
      const file = route.request().url().match(/^https:\/\/unpkg\.com\/leaflet@[^/]+\/dist\/(.+)$/);
      return file && serveLeaflet ? route.fulfill({ path: path.join(modules, 'leaflet/dist', file[1]) }) : route.abort();
    });
    await tab.goto(page);
    await run(tab);
  } finally {
    await browser.close();
  }
}

test('the map is drawn at the query coordinates and its marker asks for directions', () =>
  openMap(true, async (tab) => {
    await tab.waitForFunction(() => window.bridgeCalls.includes('ready'));
    const center = await tab.evaluate(() => map.getCenter());
    assert.ok(Math.abs(center.lat + 6.175392) < 1e-9 && Math.abs(center.lng - 106.827153) < 1e-9);
    await tab.click('.leaflet-marker-icon');
    await tab.waitForFunction(() => window.bridgeCalls.includes('directions'));
  }));

test('without Leaflet the page reports the error', () =>
  openMap(false, async (tab) => {
    await tab.waitForFunction(() => window.bridgeCalls.some((call) => call.startsWith('error: ')));
    assert.ok(!(await tab.evaluate(() => window.bridgeCalls.includes('ready'))));
  }));
